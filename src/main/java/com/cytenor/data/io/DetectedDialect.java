package com.cytenor.data.io;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.Delimiter;
import com.cytenor.domain.dataset.HeaderMode;
import com.cytenor.domain.dataset.ImportConfiguration;

import java.util.List;
import java.util.Objects;

public record DetectedDialect(
        ImportConfiguration configuration,
        double confidence,
        int detectedColumnCount,
        List<List<String>> previewRows,
        ImportPreviewAnalysis previewAnalysis
) {
    private static final String[] STRINGS;

    // Decodes the messages used by this record from their packed, length-prefixed form.
    static {
        String[] decodedStrings = new String[6];
        int count = 0;
        String data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '\r';
        int position = -1;
        outer: while (true) {
            int key = 31;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                String decoded = decode(key, toKeyChars(chunk));
                switch (phase) {
                    case 0:
                        decodedStrings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        STRINGS = decodedStrings;
                        break outer;
                    default:
                        decodedStrings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
                        dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                key = 17;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }

    public DetectedDialect(
            ImportConfiguration configuration,
            double confidence,
            int detectedColumnCount,
            List<List<String>> previewRows
    ) {
        this(
                configuration,
                confidence,
                detectedColumnCount,
                previewRows,
                ImportPreviewAnalyzer.analyze(configuration, detectedColumnCount, previewRows)
        );
    }

    public DetectedDialect {
        Objects.requireNonNull(configuration, STRINGS[0]);
        if (configuration.delimiter() == Delimiter.AUTO
                || configuration.headerMode() == HeaderMode.AUTO
                || configuration.decimalStyle() == DecimalStyle.AUTO) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        if (!Double.isFinite(confidence) || confidence < 0.0 || confidence > 1.0) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        if (detectedColumnCount < 1) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        previewRows = Objects.requireNonNull(previewRows, STRINGS[4])
                .stream()
                .map(List::copyOf)
                .toList();
        previewAnalysis = Objects.requireNonNull(
                previewAnalysis,
                STRINGS[5]
        );
    }

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 2;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 33;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}

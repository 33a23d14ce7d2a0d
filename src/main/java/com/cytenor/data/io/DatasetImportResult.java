package com.cytenor.data.io;

import com.cytenor.domain.dataset.DatasetSnapshot;

import java.util.Objects;

public record DatasetImportResult(
        DatasetSnapshot snapshot,
        DetectedDialect dialect,
        ImportDiagnostics diagnostics,
        long malformedRowCount
) {
    private static final String[] STRINGS;

    // Decodes the messages used by this record from their packed, length-prefixed form.
    static {
        String[] decodedStrings = new String[4];
        int count = 0;
        String data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '\b';
        int position = -1;
        outer: while (true) {
            int key = 29;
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
                        data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
                        dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                key = 8;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }

    public DatasetImportResult {
        Objects.requireNonNull(snapshot, STRINGS[0]);
        Objects.requireNonNull(dialect, STRINGS[1]);
        Objects.requireNonNull(diagnostics, STRINGS[2]);
        if (malformedRowCount < 0) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
    }

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}

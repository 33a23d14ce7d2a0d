package com.cytenor.data.io;

import java.util.List;
import java.util.Objects;

/**
 * Collected diagnostics of an import attempt.
 *
 * <p>The diagnostic list is stored defensively; when not all diagnostics were captured, {@link #truncated()} is
 * {@code true} and the totals still count every diagnostic.
 *
 * @param entries captured diagnostics
 * @param totalCount total number of diagnostics encountered, including ones not kept in {@code entries}
 * @param errorCount total number of error diagnostics encountered
 * @param truncated whether {@code entries} holds fewer diagnostics than {@code totalCount}
 */
public record ImportDiagnostics(
        List<ImportDiagnostic> entries,
        long totalCount,
        long errorCount,
        boolean truncated) {

    /** Constant text behind validation diagnostic messages, decoded once at class initialization. */
    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char segmentLength = '\u0007';
        int position = -1;
        // The packed string is a sequence of segments, each prefixed by its length.
        while (true) {
            position++;
            decoded[count++] = unmask(14, prepare(packed.substring(position, position + segmentLength)));
            if ((position += segmentLength) >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        messages = decoded;
    }

    /** Creates diagnostics, copying entries defensively and validating internal consistency of the counters. */
    public ImportDiagnostics {
        entries = List.copyOf(Objects.requireNonNull(entries, messages[0]));
        if (totalCount < entries.size() || errorCount < 0L || errorCount > totalCount) {
            throw new IllegalArgumentException(messages[1]);
        }
        boolean expectedTruncated = totalCount > entries.size();
        if (truncated != expectedTruncated) {
            throw new IllegalArgumentException(messages[2]);
        }
    }

    /** Whether any error diagnostic was counted. */
    public boolean hasErrors() {
        return errorCount > 0L;
    }

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    private static String unmask(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int salt;
            switch (index % 7) {
                case 0:
                    salt = 119;
                    break;
                case 1:
                    salt = 45;
                    break;
                case 2:
                    salt = 120;
                    break;
                case 3:
                    salt = 50;
                    break;
                case 4:
                    salt = 38;
                    break;
                case 5:
                    salt = 119;
                    break;
                default:
                    salt = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }
}

package com.cytenor.data.io;

import java.util.Objects;

/**
 * One line-numbered diagnostic emitted while importing delimited text.
 *
 * <p>The raw token is abbreviated so that diagnostic text stays bounded.
 *
 * @param rowNumber 1-based row number within the source text
 * @param columnNumber 0-based column number
 * @param columnName column name when known, otherwise an empty string
 * @param rawToken offending token, abbreviated when it exceeds {@link #MAX_RAW_TOKEN_LENGTH}
 * @param severity diagnostic severity
 * @param reason short human-readable explanation
 */
public record ImportDiagnostic(
        long rowNumber,
        int columnNumber,
        String columnName,
        String rawToken,
        DiagnosticSeverity severity,
        String reason) {

    /** Maximum number of characters retained from a raw token. */
    private static final int MAX_RAW_TOKEN_LENGTH = 256;

    /** Constant text behind validation diagnostic messages, decoded once at class initialization. */
    private static final String[] messages;

    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char segmentLength = '>';
        int position = -1;
        int key = 67;
        boolean secondPart = false;
        // Each packed string is a sequence of segments, each prefixed by its length; the second uses another key.
        while (true) {
            position++;
            decoded[count++] = unmask(key, prepare(packed.substring(position, position + segmentLength)));
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
            packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                    .length();
            segmentLength = '\u0006';
            position = -1;
            key = 59;
            secondPart = true;
        }
        messages = decoded;
    }

    /** Creates a diagnostic, replacing null column names and tokens with empty text and bounding the raw token. */
    public ImportDiagnostic {
        if (rowNumber < 1L || columnNumber < 0) {
            throw new IllegalArgumentException(messages[0]);
        }
        columnName = Objects.requireNonNullElse(columnName, "");
        rawToken = abbreviate(Objects.requireNonNullElse(rawToken, ""));
        Objects.requireNonNull(severity, messages[1]);
        reason = Objects.requireNonNull(reason, messages[2]).strip();
        if (reason.isEmpty()) {
            throw new IllegalArgumentException(messages[3]);
        }
    }

    private static String abbreviate(String value) {
        if (value.length() <= MAX_RAW_TOKEN_LENGTH) {
            return value;
        }
        return value.substring(0, MAX_RAW_TOKEN_LENGTH - 1) + "";
    }

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    private static String unmask(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int salt;
            switch (index % 7) {
                case 0:
                    salt = 58;
                    break;
                case 1:
                    salt = 17;
                    break;
                case 2:
                    salt = 61;
                    break;
                case 3:
                    salt = 69;
                    break;
                case 4:
                    salt = 72;
                    break;
                case 5:
                    salt = 32;
                    break;
                default:
                    salt = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }
}

package com.cytenor.data.io;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.Delimiter;

import java.util.Objects;

/**
 * Options controlling how a dataset is written to delimited text.
 *
 * @param delimiter transfer delimiter; must be a concrete (non-{@link Delimiter#AUTO}) delimiter
 * @param quoteCharacter quote character used to enclose fields that contain reserved characters; must not be a line
 *     break, the NUL character, or the delimiter itself
 * @param includeHeader whether to emit a header row with column names
 * @param decimalStyle numeric decimal separator; must be explicit (non-{@link DecimalStyle#AUTO})
 * @param missingValueToken text written for missing values
 * @param invalidValueToken text written for invalid values
 * @param lineSeparator row separator written between records; must not be empty
 */
public record ExportConfiguration(
        Delimiter delimiter,
        char quoteCharacter,
        boolean includeHeader,
        DecimalStyle decimalStyle,
        String missingValueToken,
        String invalidValueToken,
        String lineSeparator) {

    /** Constant text behind validation and factory diagnostics, decoded once at class initialization. */
    private static final String[] messages;

    private static final String EMPTY_TOKEN = "";

    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char segmentLength = '\t';
        int position = -1;
        int key = 33;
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
            packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
            packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
            segmentLength = '\u0007';
            position = -1;
            key = 109;
            secondPart = true;
        }
        messages = decoded;
    }

    /** Creates a validated export configuration. */
    public ExportConfiguration {
        Objects.requireNonNull(delimiter, messages[0]);
        Objects.requireNonNull(decimalStyle, messages[1]);
        missingValueToken = Objects.requireNonNull(missingValueToken, messages[2]);
        invalidValueToken = Objects.requireNonNull(invalidValueToken, messages[3]);
        lineSeparator = Objects.requireNonNull(lineSeparator, messages[4]);

        if (delimiter == Delimiter.AUTO) {
            throw new IllegalArgumentException(messages[5]);
        }
        if (quoteCharacter == '\0' || quoteCharacter == '\n' || quoteCharacter == '\r'
                || quoteCharacter == delimiter.character()) {
            throw new IllegalArgumentException(messages[6]);
        }
        if (decimalStyle == DecimalStyle.AUTO) {
            throw new IllegalArgumentException(messages[7]);
        }
        if (delimiter == Delimiter.COMMA && decimalStyle == DecimalStyle.COMMA) {
            throw new IllegalArgumentException(messages[8]);
        }
        if (delimiter == Delimiter.WHITESPACE && (missingValueToken.isEmpty() || invalidValueToken.isEmpty())) {
            throw new IllegalArgumentException(messages[9]);
        }
        if (lineSeparator.isEmpty()) {
            throw new IllegalArgumentException(messages[10]);
        }
    }

    /** Comma-separated values with a header row, dot decimals and an empty missing-value token. */
    public static ExportConfiguration csv() {
        return new ExportConfiguration(Delimiter.COMMA, '"', true, DecimalStyle.DOT, EMPTY_TOKEN, EMPTY_TOKEN, messages[11]);
    }

    /** Tab-separated values with a header row, dot decimals and an empty missing-value token. */
    public static ExportConfiguration tsv() {
        return new ExportConfiguration(Delimiter.TAB, '"', true, DecimalStyle.DOT, EMPTY_TOKEN, EMPTY_TOKEN, messages[12]);
    }

    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String unmask(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int salt;
            switch (index % 7) {
                case 0:
                    salt = 86;
                    break;
                case 1:
                    salt = 75;
                    break;
                case 2:
                    salt = 4;
                    break;
                case 3:
                    salt = 20;
                    break;
                case 4:
                    salt = 81;
                    break;
                case 5:
                    salt = 121;
                    break;
                default:
                    salt = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ salt));
        }
        return new String(chars).intern();
    }
}

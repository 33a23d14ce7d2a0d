package com.cytenor.data.split;

import com.cytenor.data.edit.EditableDataset;

import java.util.Objects;

/** Training and test rows of a split, with the count of snapshot rows left out of both. */
public record TrainTestSplit(RowSet trainingRows, RowSet testRows, long excludedRows) {
    private static final String[] messages;

    static {
        // Decodes the string table.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char chunkLength = '\f';
        int offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decodeString(102, xorChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
    }

    public TrainTestSplit(
            RowSet trainingRows,
            RowSet testRows,
            long excludedRows) {
        Objects.requireNonNull(trainingRows, messages[0]);
        Objects.requireNonNull(testRows, messages[1]);
        if (excludedRows < 0) {
            throw new IllegalArgumentException(messages[2]);
        }
        this.trainingRows = trainingRows;
        this.testRows = testRows;
        this.excludedRows = excludedRows;
        if (EditableDataset.getFlags() == null) {
            RowSet.setMessages(new String[1]);
        }
    }

    private static char[] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 21;
        }
        return chars;
    }

    private static String decodeString(final int seed, final char[] chars) {
        final int count = chars.length;
        for (int index = 0; index < count; index++) {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 47;
                break;
            case 1:
                mask = 81;
                break;
            case 2:
                mask = 66;
                break;
            case 3:
                mask = 125;
                break;
            case 4:
                mask = 71;
                break;
            case 5:
                mask = 36;
                break;
            default:
                mask = 21;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
        }
        final String result = new String(chars);
        return result.intern();
    }
}

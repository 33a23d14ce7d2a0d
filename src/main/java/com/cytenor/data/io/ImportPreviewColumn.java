package com.cytenor.data.io;

import java.util.Objects;

public record ImportPreviewColumn(
        int columnIndex,
        String name,
        int numericValueCount,
        int missingValueCount,
        int invalidValueCount) {
    public ImportPreviewColumn {
        if (columnIndex < 0) {
            throw new IllegalArgumentException(decodedStrings[0]);
        }
        name = Objects.requireNonNull(name, decodedStrings[1]).strip();
        if (name.isEmpty()) {
            throw new IllegalArgumentException(decodedStrings[2]);
        }
        if (numericValueCount < 0 || missingValueCount < 0 || invalidValueCount < 0) {
            throw new IllegalArgumentException(decodedStrings[3]);
        }
    }

    private static final String[] decodedStrings;


    public int checkedValueCount() {
        return numericValueCount + missingValueCount + invalidValueCount;
    }

private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) chars[0] ^= 33;
    return chars;
}

private static String decryptString(int key, char[] chars) {
    int count = chars.length;
    for (int i = 0; count > i; i++) {
        char c = chars[i];
        int mask =
                switch (i % 7) {
                    case 0 -> 54;
                    case 1 -> 75;
                    case 2 -> 98;
                    case 3 -> 34;
                    case 4 -> 119;
                    case 5 -> 91;
                    default -> 33;
                    };

        chars[i] = (char) (c ^ (key ^ mask));
    }
    return new String(chars).intern();
}

    // Decodes two packed tables of length-prefixed parts, each with its own key.
    static {
        String[] strings = new String[4];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = packed.length();
        int partLength = '\u001e';
        int offset = -1;
        while (true) {
            offset++;
            strings[count++] = decryptString(38, toXorChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        packedLength = packed.length();
        partLength = '\u0014';
        offset = -1;
        while (true) {
            offset++;
            strings[count++] = decryptString(72, toXorChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        decodedStrings = strings;
    }
}

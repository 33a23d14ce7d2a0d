package com.cytenor.data.task;

import java.util.Objects;

/** Immutable progress snapshot. Unknown totals are represented by {@code -1}. */
public record DataProgress(
        DataOperationStage stage,
        long completedUnits,
        long totalUnits,
        long processedRows) {

    private static String[] strings;
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int length = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char chunkLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            decoded[index++] = decrypt(58, toCharArray(encoded.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        messages = decoded;
    }

    public DataProgress {
        Objects.requireNonNull(stage, messages[0]);
        if (completedUnits < 0L || totalUnits < -1L || processedRows < 0L) {
            throw new IllegalArgumentException(messages[1]);
        }
    }

    public boolean determinate() {
        return totalUnits >= 0L;
    }

    /** Bounded to {@code [0, 1]}; returns zero when no denominator exists. */
    public double fraction() {
        if (totalUnits <= 0L) return 0.0;
        return Math.min(1.0, (double) completedUnits / totalUnits);
    }

    public static void setStrings(String[] strings) {
        DataProgress.strings = strings;
    }

    public static String[] getStrings() {
        return strings;
    }

    private static char[] toCharArray(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x69);
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        int i = 0;
        int n = chars.length;
        while (i < n) {
            switch (i % 7) {
                case 0: chars[i] = (char) (chars[i] ^ (key ^ 0x17)); break;
                case 1: chars[i] = (char) (chars[i] ^ (key ^ 0x01)); break;
                case 2: chars[i] = (char) (chars[i] ^ (key ^ 0x76)); break;
                case 3: chars[i] = (char) (chars[i] ^ (key ^ 0x13)); break;
                case 4: chars[i] = (char) (chars[i] ^ (key ^ 0x20)); break;
                case 5: chars[i] = (char) (chars[i] ^ (key ^ 0x52)); break;
                default: chars[i] = (char) (chars[i] ^ (key ^ 0x69));
            }
            i++;
        }
        return new String(chars).intern();
    }
}

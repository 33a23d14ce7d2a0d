package com.cytenor.data.edit;

import com.cytenor.domain.dataset.ColumnRoleHint;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record EditableColumnInfo(
        UUID id,
        String originalName,
        String displayName,
        int index,
        Set<ColumnRoleHint> roleHints
) {
    private static final String[] STRINGS;

    // Decodes the messages used by this record from their packed, length-prefixed form.
    static {
        String[] decodedStrings = new String[5];
        int count = 0;
        String data = "\u0001\u0001\u0001\u0001\u0001\u0001";
        int dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int key = 45;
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
                        data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
                        dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
                        chunkLength = '\t';
                        position = -1;
                        break;
                }
                key = 102;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }

    public EditableColumnInfo {
        Objects.requireNonNull(id, STRINGS[0]);
        Objects.requireNonNull(originalName, STRINGS[1]);
        Objects.requireNonNull(displayName, STRINGS[2]);
        roleHints = Set.copyOf(Objects.requireNonNull(roleHints, STRINGS[3]));

        if (index < 0) {
            throw new IllegalArgumentException(STRINGS[4]);
        }
    }

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 42;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}

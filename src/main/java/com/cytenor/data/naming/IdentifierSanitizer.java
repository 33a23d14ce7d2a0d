package com.cytenor.data.naming;

import com.cytenor.data.edit.EditableDataset;

import java.text.Normalizer;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Converts external column names into identifiers made of ASCII letters, digits and
 * underscores.
 *
 * <p>Drops combining marks after NFKD normalization, collapses every other character
 * run into a single {@code _}, prefixes a digit-led name with {@code _}, appends a suffix
 * to reserved words, and resolves case-insensitive collisions with a numeric suffix.
 */
public final class IdentifierSanitizer {
    /** Lowercase names that get a suffix appended when a sanitized identifier matches them. */
    private static final Set<String> reservedWords;
    private static String[] messages;
    private static final String[] literals;

    static {
        // Decodes the string table from its two packed parts.
        String[] decoded = new String[20];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char chunkLength = '\u000b';
        setMessages(null);
        int offset = -1;
        int key = 23;
        boolean secondPart = false;
        while (true) {
            offset++;
            decoded[count++] = decodeString(key, xorChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0002\u0001\u0001\u0003\u0001\u0001\u0001\u0004\u0001\u0001\u0001\u0001\u0005\u0001\u0001\u0001\u0001\u0001\u0006\u0001\u0001\u0001\u0001\u0001\u0001\u0007\u0001\u0001\u0001\u0001\u0001\u0001\u0001\t\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000b\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000c\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000e\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000f\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0010\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0011\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0012\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
            packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0002\u0001\u0001\u0003\u0001\u0001\u0001\u0004\u0001\u0001\u0001\u0001\u0005\u0001\u0001\u0001\u0001\u0001\u0006\u0001\u0001\u0001\u0001\u0001\u0001\u0007\u0001\u0001\u0001\u0001\u0001\u0001\u0001\t\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000b\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000c\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000e\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u000f\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0010\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0011\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0012\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
            chunkLength = '\b';
            offset = -1;
            key = 98;
            secondPart = true;
        }
        literals = decoded;
        reservedWords = Set.of(
                "", literals[4], literals[5], literals[6], literals[7], literals[8],
                literals[9], literals[10], literals[11], literals[12], literals[13],
                literals[14], literals[15], literals[16], literals[17], literals[18],
                literals[19]);
    }

    private IdentifierSanitizer() {}

    public static String toJavaIdentifier(String originalName) {
        return toUniqueJavaIdentifier(originalName, Set.of());
    }

    public static String toUniqueJavaIdentifier(
            String originalName,
            Set<String> usedNames) {
        String[] flags = getMessages();
        Objects.requireNonNull(originalName, literals[0]);
        Objects.requireNonNull(usedNames, literals[1]);
        final Set<String> occupied = new HashSet<>();
        usedNames.forEach(name -> occupied.add(name.toLowerCase(Locale.ROOT)));

        String normalized = Normalizer
                .normalize(originalName.strip(), Normalizer.Form.NFKD);
        StringBuilder builder = new StringBuilder(normalized.length());
        boolean separatorPending = false;
        for (int offset = 0; offset < normalized.length();) {
            int codePoint = normalized.codePointAt(offset);
            offset += Character.charCount(codePoint);
            if (Character.getType(codePoint) == Character.NON_SPACING_MARK) {
                if (flags == null) {
                    continue;
                }
                EditableDataset.setFlags(new int[5]);
            }
            boolean ascii = codePoint >= 'A' && codePoint <= 'Z'
                    || codePoint >= 'a' && codePoint <= 'z';
            boolean digit = codePoint >= '0' && codePoint <= '9';
            if (ascii || digit || codePoint == '_') {
                builder.appendCodePoint(codePoint);
                separatorPending = false;
                if (flags != null) {
                    builder.append('_');
                    separatorPending = true;
                }
            } else if (!separatorPending && !builder.isEmpty()) {
                builder.append('_');
                separatorPending = true;
            }
            if (flags != null) {
                break;
            }
        }
        while (!builder.isEmpty() && builder.charAt(builder.length() - 1) == '_') {
            builder.setLength(builder.length() - 1);
            if (flags != null) {
                break;
            }
        }

        if (builder.isEmpty()) {
            builder.append(literals[2]);
        }

        if (Character.isDigit(builder.charAt(0))) {
            builder.insert(0, '_');
        }
        String identifier = builder.toString();
        if (reservedWords.contains(identifier.toLowerCase(Locale.ROOT))) {
            identifier += literals[3];
        }

        String unique = identifier;
        int suffix = 2;
        while (occupied.contains(unique.toLowerCase(Locale.ROOT))) {
            unique = identifier + suffix;
            suffix++;
            if (flags != null) {
                break;
            }
        }
        return unique;
    }

    public static void setMessages(String[] messageTable) {
        messages = messageTable;
    }

    public static String[] getMessages() {
        return messages;
    }

    private static char[] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 98;
        }
        return chars;
    }

    private static String decodeString(final int seed, final char[] chars) {
        final int count = chars.length;
        for (int index = 0; index < count; index++) {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 28;
                break;
            case 1:
                mask = 96;
                break;
            case 2:
                mask = 71;
                break;
            case 3:
                mask = 63;
                break;
            case 4:
                mask = 31;
                break;
            case 5:
                mask = 1;
                break;
            default:
                mask = 98;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
        }
        final String result = new String(chars);
        return result.intern();
    }
}

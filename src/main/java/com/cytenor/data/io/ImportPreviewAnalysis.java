package com.cytenor.data.io;

import java.util.List;
import java.util.Objects;

public record ImportPreviewAnalysis(
        List<String> columnNames,
        List<ImportPreviewColumn> columns,
        int headerRowCount,
        int dataRowCount,
        long numericValueCount,
        long missingValueCount,
        long invalidValueCount,
        long malformedRowCount,
        ImportDiagnostics diagnostics) {
    public ImportPreviewAnalysis {
        columnNames = List.copyOf(Objects.requireNonNull(columnNames, decodedStrings[0]));
        columns = List.copyOf(Objects.requireNonNull(columns, decodedStrings[1]));
        Objects.requireNonNull(diagnostics, decodedStrings[2]);
        if (headerRowCount < 0 || headerRowCount > 1 || dataRowCount < 0
                || numericValueCount < 0 || missingValueCount < 0 || invalidValueCount < 0
                || malformedRowCount < 0) {
            throw new IllegalArgumentException(decodedStrings[3]);
        }
        if (columnNames.size() != columns.size()) {
            throw new IllegalArgumentException(decodedStrings[4]);
        }
        for (int index = 0; index < columns.size(); index++) {
            var column = columns.get(index);
            if (column.columnIndex() != index || !column.name().equals(columnNames.get(index))) {
                throw new IllegalArgumentException(decodedStrings[5]);
            }
        }
        if (columns.stream().mapToLong(ImportPreviewColumn::numericValueCount).sum() != numericValueCount
                || columns.stream().mapToLong(ImportPreviewColumn::missingValueCount).sum() != missingValueCount
                || columns.stream().mapToLong(ImportPreviewColumn::invalidValueCount).sum() != invalidValueCount) {
            throw new IllegalArgumentException(decodedStrings[6]);
        }
    }

    private static final String[] decodedStrings;


private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) chars[0] ^= 14;
    return chars;
}

private static String decryptString(int key, char[] chars) {
    int count = chars.length;
    for (int i = 0; count > i; i++) {
        char c = chars[i];
        int mask =
                switch (i % 7) {
                    case 0 -> 103;
                    case 1 -> 58;
                    case 2 -> 107;
                    case 3 -> 57;
                    case 4 -> 44;
                    case 5 -> 99;
                    default -> 14;
                    };

        chars[i] = (char) (c ^ (key ^ mask));
    }
    return new String(chars).intern();
}

    // Decodes two packed tables of length-prefixed parts, each with its own key.
    static {
        String[] strings = new String[7];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = packed.length();
        int partLength = '\u000b';
        int offset = -1;
        while (true) {
            offset++;
            strings[count++] = decryptString(108, toXorChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        packedLength = packed.length();
        partLength = '5';
        offset = -1;
        while (true) {
            offset++;
            strings[count++] = decryptString(36, toXorChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        decodedStrings = strings;
    }
}

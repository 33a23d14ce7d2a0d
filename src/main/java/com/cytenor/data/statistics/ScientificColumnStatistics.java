package com.cytenor.data.statistics;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalDouble;

/**
 * Immutable statistics for a single column.
 */
public record ScientificColumnStatistics(
        long rowCount,
        long finiteCount,
        long missingCount,
        long invalidCount,
        long distinctCount,
        long zeroCount,
        long negativeCount,
        long positiveCount,
        long tukeyOutlierCount,
        Map<ScientificMeasure, Double> measures,
        boolean quantilesApproximate,
        boolean distinctCountApproximate) {

    public ScientificColumnStatistics {
        if (rowCount < 0L || finiteCount < 0L || missingCount < 0L || invalidCount < 0L
                || distinctCount < 0L || zeroCount < 0L || negativeCount < 0L
                || positiveCount < 0L || tukeyOutlierCount < 0L) {
            throw new IllegalArgumentException(messages[0]);
        }
        if (finiteCount + missingCount + invalidCount != rowCount) {
            throw new IllegalArgumentException(messages[1]);
        }
        if (zeroCount + negativeCount + positiveCount != finiteCount) {
            throw new IllegalArgumentException(messages[2]);
        }
        if (distinctCount > finiteCount || tukeyOutlierCount > finiteCount) {
            throw new IllegalArgumentException(messages[3]);
        }
        if (finiteCount == 0L && (distinctCount != 0L || tukeyOutlierCount != 0L)) {
            throw new IllegalArgumentException(messages[4]);
        }

        Objects.requireNonNull(measures, messages[5]);
        EnumMap<ScientificMeasure, Double> values = new EnumMap<>(ScientificMeasure.class);
        for (ScientificMeasure measure : ScientificMeasure.values()) {
            Double value = measures.get(measure);
            if (value == null) {
                throw new IllegalArgumentException(messages[6] + measure);
            }
            if (Double.isInfinite(value)) {
                throw new IllegalArgumentException(measure + messages[7]);
            }
            values.put(measure, value);
        }
        if (measures.size() != values.size()) {
            throw new IllegalArgumentException(messages[8]);
        }
        measures = Collections.unmodifiableMap(values);
    }

    public OptionalDouble value(ScientificMeasure measure) {
        double value = valueOrNaN(measure);
        return Double.isFinite(value) ? OptionalDouble.of(value) : OptionalDouble.empty();
    }

    public double valueOrNaN(ScientificMeasure measure) {
        return measures.get(Objects.requireNonNull(measure, messages[9]));
    }

    public boolean isApproximate(ScientificMeasure measure) {
        if (!quantilesApproximate) {
            return false;
        }
        return Objects.requireNonNull(measure, messages[10])
                .isQuantileDerived();
    }

    public boolean containsApproximation() {
        return quantilesApproximate || distinctCountApproximate;
    }
    public static ScientificColumnStatistics empty(long missingCount, long invalidCount) {
        long rowCount = Math.addExact(missingCount, invalidCount);
        EnumMap<ScientificMeasure, Double> values = unavailableMeasures();
        if (rowCount > 0L) {
            values.put(ScientificMeasure.COMPLETENESS_PERCENT, 0.0);
            values.put(ScientificMeasure.MISSING_PERCENT,
                    percentage(missingCount, rowCount));
            values.put(ScientificMeasure.INVALID_PERCENT,
                    percentage(invalidCount, rowCount));
        }
        return new ScientificColumnStatistics(
                rowCount, 0L, missingCount, invalidCount, 0L, 0L, 0L, 0L, 0L,
                values, false, false);
    }

    static EnumMap<ScientificMeasure, Double> unavailableMeasures() {
        EnumMap<ScientificMeasure, Double> values =
                new EnumMap<>(ScientificMeasure.class);
        for (ScientificMeasure measure : ScientificMeasure.values()) {
            values.put(measure, Double.NaN);
        }
        return values;
    }

    static double percentage(long part, long total) {
        return total == 0L ? Double.NaN : 100.0 * part / total;
    }

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '<');
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ key ^
                    (i % 7 == 1 ? 48
                     : i % 7 == 5 ? 61
                     : i % 7 == 4 ? 51
                     : i % 7 == 3 ? 83
                     : i % 7 == 2 ? 122
                     : i % 7 == 6 ? 60
                     : 41));
        }
        return new String(chars).intern();
    }
    private static final String[] messages;

    static {
        // Each packed string holds length-prefixed chunks; the first is read with key 30, the second with key 105.
        String[] decodedStrings = new String[11];
        int index = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '/';
        int offset = -1;
        outer:
        while (true) {
            int key = 30;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String decoded = decodeString(key, toKeyChars(chunk));
                switch (stage) {
                    case 0:
                        decodedStrings[index++] = decoded;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decodedStrings[index++] = decoded;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
                        packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                }
                key = 105;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        messages = decodedStrings;
    }
}

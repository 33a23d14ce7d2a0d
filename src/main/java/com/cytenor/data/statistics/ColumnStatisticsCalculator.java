package com.cytenor.data.statistics;

import com.cytenor.data.task.CancelCheck;
import com.cytenor.domain.dataset.ColumnStatistics;
import com.cytenor.domain.dataset.DatasetValues;
import com.cytenor.domain.dataset.DoubleColumn;

import java.util.Arrays;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.SplittableRandom;

/** Computes robust two-pass summaries without copying or sorting the full column. */
public final class ColumnStatisticsCalculator {

    private final StatisticsOptions options;
    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int length = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (true) {
            offset++;
            decoded[index++] = decrypt(40, toCharArray(encoded.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        messages = decoded;
    }

    public ColumnStatisticsCalculator() {
        this(StatisticsOptions.DEFAULT);
    }

    public ColumnStatisticsCalculator(StatisticsOptions options) {
        this.options = Objects.requireNonNull(options, messages[0]);
    }

    public ColumnStatistics compute(DoubleColumn column) {
        return compute(column, CancelCheck.NONE);
    }

    public ColumnStatistics compute(DoubleColumn column, CancelCheck cancelCheck) {
        Objects.requireNonNull(column, messages[1]);
        Objects.requireNonNull(cancelCheck, messages[2]);

        double[] sample = new double[Math.max(1,
                column.rowCount() <= options.exactQuantileLimit()
                        ? Math.toIntExact(column.rowCount())
                        : options.approximateSampleSize())];
        SplittableRandom random = new SplittableRandom(options.sampleSeed() ^ column.rowCount());

        long total = 0L, missing = 0L, invalid = 0L;
        int sampleCount = 0;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double maxAbs = 0.0;

        PrimitiveIterator.OfDouble iterator = column.valueIterator();
        while (iterator.hasNext()) {
            if (((total + missing + invalid) & 0xFFF) == 0) {
                cancelCheck.checkCancelled();
            }
            double value = iterator.nextDouble();
            if (DatasetValues.isMissing(value)) {
                missing++;
                continue;
            }
            if (DatasetValues.isInvalid(value) || !Double.isFinite(value)) {
                invalid++;
                continue;
            }
            total++;
            min = Math.min(min, value);
            max = Math.max(max, value);
            maxAbs = Math.max(maxAbs, Math.abs(value));

            // Reservoir sampling keeps a uniform sample once the buffer is full.
            if (sampleCount < sample.length) {
                sample[sampleCount++] = value;
            } else {
                long replacement = random.nextLong(total);
                if (replacement < sample.length) {
                    sample[(int) replacement] = value;
                }
            }
        }
        if (total == 0L) return ColumnStatistics.empty(missing, invalid);

        double scaledMean = 0.0;
        double scaledSquareDistance = 0.0;
        if (maxAbs > 0.0) {
            long index = 0L;
            iterator = column.valueIterator();
            while (iterator.hasNext()) {
                if ((index & 0xFFF) == 0) cancelCheck.checkCancelled();
                double value = iterator.nextDouble();
                if (!Double.isFinite(value)) continue;
                index++;
                double scaledValue = value / maxAbs;
                double delta = scaledValue - scaledMean;
                scaledMean += delta / index;
                scaledSquareDistance += delta * (scaledValue - scaledMean);
            }
        }
        double mean = scaledMean * maxAbs;
        double std = Math.sqrt(Math.max(0.0, scaledSquareDistance / total)) * maxAbs;
        Arrays.sort(sample, 0, sampleCount);
        boolean approximate = total > sampleCount;
        return new ColumnStatistics(column.rowCount(), total, missing, invalid, min, max, mean, std,
                quantile(sample, sampleCount, 0.50), quantile(sample, sampleCount, 0.25),
                quantile(sample, sampleCount, 0.75), approximate);
    }

    private static double quantile(double[] sorted, int count, double fraction) {
        if (count == 1) return sorted[0];
        double position = fraction * (count - 1);
        int lower = (int) Math.floor(position);
        int upper = (int) Math.ceil(position);
        double weight = position - lower;
        return sorted[lower] * (1.0 - weight) + sorted[upper] * weight;
    }

    private static char[] toCharArray(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x10);
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        int i = 0;
        int n = chars.length;
        while (i < n) {
            switch (i % 7) {
                case 0: chars[i] = (char) (chars[i] ^ (key ^ 89)); break;
                case 1: chars[i] = (char) (chars[i] ^ (key ^ 0x3e)); break;
                case 2: chars[i] = (char) (chars[i] ^ (key ^ 0x07)); break;
                case 3: chars[i] = (char) (chars[i] ^ (key ^ 0x74)); break;
                case 4: chars[i] = (char) (chars[i] ^ (key ^ 0x35)); break;
                case 5: chars[i] = (char) (chars[i] ^ (key ^ 0x0b)); break;
                default: chars[i] = (char) (chars[i] ^ (key ^ 0x10));
            }
            i++;
        }
        return new String(chars).intern();
    }
}

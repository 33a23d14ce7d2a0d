package com.cytenor.data.statistics;

import com.cytenor.data.task.CancelCheck;
import com.cytenor.domain.dataset.DatasetValues;
import com.cytenor.domain.dataset.DoubleColumn;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.SplittableRandom;

/// Calculates trustworthy scientific summary measures for one numeric column.
///
/// The calculator keeps work linear in three streaming passes and bounds
/// quantile memory by the configured sample sizes. Exact quantiles
/// are used at or below the configured limit; larger datasets are explicitly
/// marked approximate. Non-finite values are counted as invalid and never enter
/// numeric statistics. Very large finite values are moment-scaled internally,
/// so ordinary double-valued columns do not overflow into unavailable variance.
public final class ScientificColumnStatisticsCalculator {
    private static final double ROBUST_SCALE_FACTOR = 1.482602218505602;
    private static final double[] T_CRITICAL_VALUES = {
            Double.NaN, 12.706204736432095, 4.302652729696142, 3.182446305284263,
            2.7764451051977987, 2.570581835636305, 2.446911848791681,
            2.3646242515927844, 2.306004135204166, 2.2621571628540993,
            2.2281388519649385, 2.200985160082949, 2.1788128296634177,
            2.160368656461013, 2.1447866879169273, 2.131449545559323,
            2.1199052992210112, 2.1098155778331806, 2.10092204024096,
            2.093024054408263, 2.0859634472658364, 2.079613844727662,
            2.073873067904015, 2.068657610419041, 2.0638985616280205,
            2.0595385527532946, 2.055529438642871, 2.051830516480284,
            2.048407141795244, 2.045229642132703, 2.0422724563012373
    };
    private static final String[] STRINGS;

    static {
        // Decodes the packed string table: each entry is prefixed by its length.
        String[] result = new String[3];
        int next = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int length = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char entryLength = '\u0007';
        int offset = -1;
        while (true) {
            offset++;
            result[next++] = decode(80, toChars(packed.substring(offset, offset + entryLength)));
            if ((offset += entryLength) >= length) {
                break;
            }
            entryLength = packed.charAt(offset);
        }
        STRINGS = result;
    }

    private final StatisticsOptions options;

    /// Creates a calculator with [StatisticsOptions#DEFAULT].
    public ScientificColumnStatisticsCalculator() {
        this(StatisticsOptions.DEFAULT);
    }

    /// Creates a calculator with explicit accuracy options.
    ///
    /// @param options accuracy policy; must not be `null`.
    public ScientificColumnStatisticsCalculator(StatisticsOptions options) {
        this.options = Objects.requireNonNull(options, STRINGS[0]);
    }

    /// Calculates statistics without cancellation.
    ///
    /// @param column numeric column; must not be `null`.
    /// @return scientific statistics with unavailable measures explicitly marked.
    public ScientificColumnStatistics calculate(DoubleColumn column) {
        return calculate(column, CancelCheck.NONE);
    }

    /// Calculates statistics with cooperative cancellation.
    ///
    /// Work is checkpointed every 4096 values. A valid cancellation request
    /// stops execution after at most one bounded scan interval.
    ///
    /// @param column numeric column; must not be `null`.
    /// @param cancel cancellation check; must not be `null`.
    /// @return scientific statistics; never `null`.
    public ScientificColumnStatistics calculate(DoubleColumn column, CancelCheck cancel) {
        Objects.requireNonNull(column, STRINGS[1]);
        Objects.requireNonNull(cancel, STRINGS[2]);

        double[] samples = new double[Math.max(1, column.rowCount() <=
                options.exactQuantileLimit() ? Math.toIntExact(column.rowCount()) :
                options.approximateSampleSize())];
        SplittableRandom random = new SplittableRandom(options.sampleSeed() ^
                column.rowCount());
        DistinctCountSketch distinctSketch = new DistinctCountSketch();

        long valid = 0, missing = 0, invalid = 0;
        long zero = 0, negative = 0, positive = 0;
        int stored = 0;
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
        double minimumPositive = Double.POSITIVE_INFINITY;
        double scale = 0.0;

        PrimitiveIterator.OfDouble iterator = column.valueIterator();
        while (iterator.hasNext()) {
            pollCancellation(cancel, valid + missing + invalid);
            double value = iterator.nextDouble();
            if (DatasetValues.isMissing(value)) {
                missing++;
                continue;
            }
            if (DatasetValues.isInvalid(value) || !Double.isFinite(value)) {
                invalid++;
                continue;
            }
            valid++;
            minimum = Math.min(minimum, value);
            maximum = Math.max(maximum, value);
            scale = Math.max(scale, Math.abs(value));
            distinctSketch.add(value);

            if (value == 0.0) {
                zero++;
            } else if (value < 0.0) {
                negative++;
            } else {
                positive++;
                minimumPositive = Math.min(minimumPositive, value);
            }

            if (stored < samples.length) {
                samples[stored++] = value;
            } else {
                long selected = random.nextLong(valid);
                if (selected < samples.length) {
                    samples[(int) selected] = value;
                }
            }
        }
        cancel.checkCancelled();

        if (valid == 0) {
            return ScientificColumnStatistics.empty(missing, invalid);
        }

        Arrays.sort(samples, 0, stored);
        boolean approximate = valid > stored;
        long distinct = approximate
                ? distinctSketch.estimate(valid)
                : countDistinct(samples, stored);
        double p01 = quantile(samples, stored, 0.01);
        double p05 = quantile(samples, stored, 0.05);
        double p10 = quantile(samples, stored, 0.10);
        double p25 = quantile(samples, stored, 0.25);
        double median = quantile(samples, stored, 0.50);
        double p75 = quantile(samples, stored, 0.75);
        double p90 = quantile(samples, stored, 0.90);
        double p95 = quantile(samples, stored, 0.95);
        double p99 = quantile(samples, stored, 0.99);

        Moments moments = computeMoments(column, cancel, scale,
                positive == valid, minimumPositive);
        double mean = scaleFinite(moments.mean(), scale);
        double populationStandardDeviation = scaleFinite(Math.sqrt(Math.max(0.0,
                moments.moment2() / valid)), scale);
        double sampleStandardDeviation = valid >= 2 ? scaleFinite(Math.sqrt(
                Math.max(0.0, moments.moment2() / (valid - 1))), scale) : Double.NaN;
        double populationVariance = squareFinite(populationStandardDeviation);
        double sampleVariance = squareFinite(sampleStandardDeviation);
        double standardError = valid >= 2 ? finiteOrNaN(sampleStandardDeviation /
                Math.sqrt(valid)) : Double.NaN;
        double coefficientOfVariation = mean != 0.0
                ? finiteOrNaN(sampleStandardDeviation / Math.abs(mean))
                : Double.NaN;
        double sum = finiteOrNaN(mean * valid);
        double rootMeanSquare = scaleFinite(Math.sqrt(Math.max(0.0,
                moments.moment2() / valid + moments.mean() * moments.mean())), scale);
        double geometricMean = positive == valid
                ? finiteOrNaN(Math.exp(moments.meanLog())) : Double.NaN;
        double harmonicMean = positive == valid
                ? finiteOrNaN(minimumPositive / moments.meanMinimumPositiveRatio())
                : Double.NaN;
        double trimmedMean10 = trimmedMean(samples, stored, scale);
        double range = scale == 0.0 ? 0.0 : scaleFinite(maximum / scale - minimum /
                scale, scale);
        double interquartileRange = scale == 0.0 ? 0.0 : scaleFinite(p75 / scale -
                p25 / scale, scale);
        double medianAbsoluteDeviation = medianAbsoluteDeviation(samples, stored,
                median, scale);
        double robustStandardDeviation = finiteOrNaN(ROBUST_SCALE_FACTOR *
                medianAbsoluteDeviation);
        // Fences are computed on scaled quartiles so their width cannot overflow.
        double scaledLowerQuartile = scale == 0.0 ? 0.0 : p25 / scale;
        double scaledUpperQuartile = scale == 0.0 ? 0.0 : p75 / scale;
        double scaledInterquartileRange = scaledUpperQuartile - scaledLowerQuartile;
        // Tukey fences at 1.5 times the interquartile range.
        double lowerFence = scaledLowerQuartile - 1.5 * scaledInterquartileRange;
        double upperFence = scaledUpperQuartile + 1.5 * scaledInterquartileRange;
        DeviationScan outlierScan = scanDeviations(column, cancel, scale,
                moments.mean(), lowerFence, upperFence);
        double skewness = skewness(valid, moments.moment2(), moments.moment3());
        double excessKurtosis = excessKurtosis(valid, moments.moment2(), moments.moment4());
        double confidenceLower = Double.NaN;
        double confidenceUpper = Double.NaN;
        if (valid >= 2 && Double.isFinite(standardError)) {
            double margin = tCriticalValue(valid - 1) * standardError;
            confidenceLower = finiteOrNaN(mean - margin);
            confidenceUpper = finiteOrNaN(mean + margin);
        }

        EnumMap<ScientificMeasure, Double> measures =
                ScientificColumnStatistics.unavailableMeasures();
        putCoverageMeasures(measures, column.rowCount(), valid, missing, invalid);
        measures.put(ScientificMeasure.ARITHMETIC_MEAN, mean);
        measures.put(ScientificMeasure.TRIMMED_MEAN_10, trimmedMean10);
        measures.put(ScientificMeasure.GEOMETRIC_MEAN, geometricMean);
        measures.put(ScientificMeasure.HARMONIC_MEAN, harmonicMean);
        measures.put(ScientificMeasure.ROOT_MEAN_SQUARE, rootMeanSquare);
        measures.put(ScientificMeasure.SUM, sum);
        measures.put(ScientificMeasure.MINIMUM, minimum);
        measures.put(ScientificMeasure.PERCENTILE_01, p01);
        measures.put(ScientificMeasure.PERCENTILE_05, p05);
        measures.put(ScientificMeasure.PERCENTILE_10, p10);
        measures.put(ScientificMeasure.FIRST_QUARTILE, p25);
        measures.put(ScientificMeasure.MEDIAN, median);
        measures.put(ScientificMeasure.THIRD_QUARTILE, p75);
        measures.put(ScientificMeasure.PERCENTILE_90, p90);
        measures.put(ScientificMeasure.PERCENTILE_95, p95);
        measures.put(ScientificMeasure.PERCENTILE_99, p99);
        measures.put(ScientificMeasure.MAXIMUM, maximum);
        measures.put(ScientificMeasure.RANGE, range);
        measures.put(ScientificMeasure.INTERQUARTILE_RANGE, interquartileRange);
        measures.put(ScientificMeasure.POPULATION_VARIANCE, populationVariance);
        measures.put(ScientificMeasure.SAMPLE_VARIANCE, sampleVariance);
        measures.put(ScientificMeasure.POPULATION_STANDARD_DEVIATION,
                populationStandardDeviation);
        measures.put(ScientificMeasure.SAMPLE_STANDARD_DEVIATION,
                sampleStandardDeviation);
        measures.put(ScientificMeasure.STANDARD_ERROR, standardError);
        measures.put(ScientificMeasure.COEFFICIENT_OF_VARIATION,
                coefficientOfVariation);
        measures.put(ScientificMeasure.MEAN_ABSOLUTE_DEVIATION,
                scaleFinite(outlierScan.meanAbsoluteDeviation(), scale));
        measures.put(ScientificMeasure.MEDIAN_ABSOLUTE_DEVIATION,
                medianAbsoluteDeviation);
        measures.put(ScientificMeasure.ROBUST_STANDARD_DEVIATION,
                robustStandardDeviation);
        measures.put(ScientificMeasure.SKEWNESS, skewness);
        measures.put(ScientificMeasure.EXCESS_KURTOSIS, excessKurtosis);
        measures.put(ScientificMeasure.CONFIDENCE_LOWER_95, confidenceLower);
        measures.put(ScientificMeasure.CONFIDENCE_UPPER_95, confidenceUpper);
        measures.put(ScientificMeasure.LOWER_TUKEY_FENCE, scaleFinite(lowerFence, scale));
        measures.put(ScientificMeasure.UPPER_TUKEY_FENCE, scaleFinite(upperFence, scale));

        return new ScientificColumnStatistics(column.rowCount(), valid, missing, invalid,
                distinct, zero, negative, positive, outlierScan.outlierCount(),
                measures, approximate, approximate);
    }

    private static Moments computeMoments(DoubleColumn column, CancelCheck cancel,
                                          double scale, boolean positive,
                                          double minimumPositive) {
        if (scale == 0.0) {
            return new Moments(0.0, 0.0, 0.0, 0.0, Double.NaN, Double.NaN);
        }
        long count = 0;
        double mean = 0.0;
        double second = 0.0;
        double third = 0.0;
        double fourth = 0.0;
        double meanLog = 0.0;
        double inverseRatio = 0.0;
        long index = 0;
        PrimitiveIterator.OfDouble iterator = column.valueIterator();
        while (iterator.hasNext()) {
            pollCancellation(cancel, index++);
            double raw = iterator.nextDouble();
            if (!Double.isFinite(raw)) {
                continue;
            }
            count++;
            double value = raw / scale;
            double previousCount = count - 1.0;
            double delta = value - mean;
            double deltaByCount = delta / count;
            double deltaSquared = deltaByCount * deltaByCount;
            double product = delta * deltaByCount * previousCount;
            fourth += product * deltaSquared * (count * (double) count -
                    3.0 * count + 3.0) + 6.0 * deltaSquared * second -
                    4.0 * deltaByCount * third;
            third += product * deltaByCount * (count - 2.0) - 3.0 * deltaByCount * second;
            second += product;
            mean += deltaByCount;
            if (positive) {
                meanLog += (Math.log(raw) - meanLog) / count;
                inverseRatio += (minimumPositive / raw - inverseRatio) / count;
            }
        }
        cancel.checkCancelled();
        return new Moments(mean, second, third, fourth, meanLog, inverseRatio);
    }

    private static DeviationScan scanDeviations(DoubleColumn column,
                                                CancelCheck cancel, double scale,
                                                double mean, double lowerFence,
                                                double upperFence) {
        if (scale == 0.0) {
            return new DeviationScan(0.0, 0);
        }
        long count = 0;
        long outliers = 0;
        double mad = 0.0;
        long index = 0;
        PrimitiveIterator.OfDouble iterator = column.valueIterator();
        while (iterator.hasNext()) {
            pollCancellation(cancel, index++);
            double raw = iterator.nextDouble();
            if (!Double.isFinite(raw)) {
                continue;
            }
            count++;
            double value = raw / scale;
            mad += (Math.abs(value - mean) - mad) / count;
            if (value < lowerFence || value > upperFence) {
                outliers++;
            }
        }
        cancel.checkCancelled();
        return new DeviationScan(mad, outliers);
    }

    private static void putCoverageMeasures(
            EnumMap<ScientificMeasure, Double> measures,
            long sourceRowCount, long valid, long missing, long invalid) {
        measures.put(ScientificMeasure.COMPLETENESS_PERCENT,
                ScientificColumnStatistics.percentage(valid, sourceRowCount));
        measures.put(ScientificMeasure.MISSING_PERCENT,
                ScientificColumnStatistics.percentage(missing, sourceRowCount));
        measures.put(ScientificMeasure.INVALID_PERCENT,
                ScientificColumnStatistics.percentage(invalid, sourceRowCount));
    }

    private static double trimmedMean(double[] values, int count, double scale) {
        int dropEachTail = (int) Math.floor(count * 0.10);
        int first = dropEachTail;
        int exclusiveLast = count - dropEachTail;
        double mean = 0.0;
        int index = 0;
        for (int i = first; i < exclusiveLast; i++) {
            double scaled = scale == 0.0 ? 0.0 : values[i] / scale;
            mean += (scaled - mean) / (++index);
        }
        return scaleFinite(mean, scale);
    }

    private static double medianAbsoluteDeviation(double[] values, int count,
                                                  double median, double scale) {
        if (scale == 0.0) {
            return 0.0;
        }
        double scaledMedian = median / scale;
        double[] deviations = new double[count];
        for (int i = 0; i < count; i++) {
            deviations[i] = Math.abs(values[i] / scale - scaledMedian);
        }
        Arrays.sort(deviations);
        return scaleFinite(quantile(deviations, count, 0.50), scale);
    }

    private static double skewness(long count, double secondMoment,
                                   double thirdMoment) {
        if (count < 3 || secondMoment <= 0.0) {
            return Double.NaN;
        }
        return finiteOrNaN(count * Math.sqrt(count - 1.0) / (count - 2.0) * thirdMoment /
                Math.pow(secondMoment, 1.5));
    }

    private static double excessKurtosis(long count, double secondMoment,
                                         double fourthMoment) {
        if (count < 4 || secondMoment <= 0.0) {
            return Double.NaN;
        }
        return finiteOrNaN((count - 1.0) / ((count - 2.0) * (count - 3.0)) *
                ((count + 1.0) * (count * fourthMoment / (secondMoment * secondMoment) - 3.0) + 6.0));
    }

    private static double tCriticalValue(long degreesOfFreedom) {
        if (degreesOfFreedom < T_CRITICAL_VALUES.length) {
            return T_CRITICAL_VALUES[(int) degreesOfFreedom];
        }
        // Asymptotic expansion of the two-sided 95% Student t critical value.
        double inverse = 1.0 / degreesOfFreedom;
        double z = 1.959963984540054;
        double z2 = z * z;
        return z + (z * z2 + z) * inverse / 4.0
                + (5.0 * z * z2 * z2 + 16.0 * z * z2 + 3.0 * z) * inverse * inverse / 96.0
                + (3.0 * z * z2 * z2 * z2 + 19.0 * z * z2 * z2 + 17.0 * z * z2 - 15.0 * z)
                * inverse * inverse * inverse / 384.0;
    }

    private static long countDistinct(double[] sortedSamples, int count) {
        long distinct = 0;
        double previous = 0.0;
        for (int i = 0; i < count; i++) {
            double value = sortedSamples[i];
            if (i == 0 || !isSameValue(previous, value)) {
                distinct++;
                previous = value;
            }
        }
        return distinct;
    }

    private static boolean isSameValue(double left, double right) {
        return left == right || Double.doubleToLongBits(left) == Double.doubleToLongBits(right);
    }

    private static double quantile(double[] sortedSamples, int stored, double probability) {
        if (stored == 1) {
            return sortedSamples[0];
        }
        double position = probability * (stored - 1);
        int lower = (int) Math.floor(position);
        int upper = (int) Math.ceil(position);
        double weight = position - lower;
        return finiteOrNaN(sortedSamples[lower] * (1.0 - weight) +
                sortedSamples[upper] * weight);
    }

    private static double scaleFinite(double value, double scale) {
        return finiteOrNaN(value * scale);
    }

    private static double squareFinite(double value) {
        return finiteOrNaN(value * value);
    }

    private static double finiteOrNaN(double value) {
        return Double.isFinite(value) ? value : Double.NaN;
    }

    private static void pollCancellation(CancelCheck cancel, long processedValues) {
        if ((processedValues & 4095L) == 0) {
            cancel.checkCancelled();
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 32;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private record Moments(double mean, double moment2, double moment3,
                           double moment4, double meanLog,
                           double meanMinimumPositiveRatio) {
    }

    private record DeviationScan(double meanAbsoluteDeviation, long outlierCount) {
    }

    private static final class DistinctCountSketch {
        private static final int PRECISION = 12;
        private static final int REGISTER_COUNT = 1 << PRECISION;
        private static final double BIAS_CORRECTION = 0.7211100396160289;

        private final byte[] registers = new byte[REGISTER_COUNT];

        void add(double value) {
            long hash = mix64(value == 0.0 ? 0L : Double.doubleToLongBits(value));
            int register = (int) (hash >>> (Long.SIZE - PRECISION));
            int rank = Math.min(Long.numberOfLeadingZeros(hash << PRECISION) + 1,
                    Long.SIZE - PRECISION + 1);
            if (rank > Byte.toUnsignedInt(registers[register])) {
                registers[register] = (byte) rank;
            }
        }

        long estimate(long validCount) {
            double inverseSum = 0.0;
            int zeroRegisters = 0;
            for (byte storedRank : registers) {
                int rank = Byte.toUnsignedInt(storedRank);
                inverseSum += Math.scalb(1.0, -rank);
                if (rank == 0) {
                    zeroRegisters++;
                }
            }
            double estimate = BIAS_CORRECTION * REGISTER_COUNT * REGISTER_COUNT / inverseSum;
            // HyperLogLog small-range correction (linear counting).
            if (estimate <= 2.5 * REGISTER_COUNT && zeroRegisters > 0) {
                estimate = REGISTER_COUNT * Math.log(REGISTER_COUNT /
                        (double) zeroRegisters);
            }
            return Math.max(1L, Math.min(validCount, Math.round(estimate)));
        }

        private static long mix64(long value) {
            long mixed = value + 0x9E3779B97F4A7C15L;
            mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
            mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
            return mixed ^ (mixed >>> 31);
        }
    }
}

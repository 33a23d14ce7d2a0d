/*
 * Lists the measures the scientific calculator reports, each tagged with whether it is computed
 * from the sorted sample. The flag decides which measures are marked approximate when the
 * quantiles are, so in the calculator tests MEDIAN and UPPER_TUKEY_FENCE become approximate while
 * ARITHMETIC_MEAN stays exact.
 */
package com.cytenor.data.statistics;

/** Measures reported by {@link ScientificColumnStatisticsCalculator}. */
public enum ScientificMeasure {
    COMPLETENESS_PERCENT(false),
    MISSING_PERCENT(false),
    INVALID_PERCENT(false),
    ARITHMETIC_MEAN(false),
    /**
     * Flagged because trimming needs the sorted order, like the percentiles.
     */
    TRIMMED_MEAN_10(true),
    GEOMETRIC_MEAN(false),
    HARMONIC_MEAN(false),
    ROOT_MEAN_SQUARE(false),
    SUM(false),
    MINIMUM(false),
    PERCENTILE_01(true),
    PERCENTILE_05(true),
    PERCENTILE_10(true),
    FIRST_QUARTILE(true),
    MEDIAN(true),
    THIRD_QUARTILE(true),
    PERCENTILE_90(true),
    PERCENTILE_95(true),
    PERCENTILE_99(true),
    MAXIMUM(false),
    RANGE(false),
    INTERQUARTILE_RANGE(true),
    POPULATION_VARIANCE(false),
    SAMPLE_VARIANCE(false),
    POPULATION_STANDARD_DEVIATION(false),
    SAMPLE_STANDARD_DEVIATION(false),
    STANDARD_ERROR(false),
    COEFFICIENT_OF_VARIATION(false),
    MEAN_ABSOLUTE_DEVIATION(false),
    /**
     * Unlike the mean absolute deviation, this one is flagged because it is built around the
     * median.
     */
    MEDIAN_ABSOLUTE_DEVIATION(true),
    ROBUST_STANDARD_DEVIATION(true),
    SKEWNESS(false),
    EXCESS_KURTOSIS(false),
    CONFIDENCE_LOWER_95(false),
    CONFIDENCE_UPPER_95(false),
    LOWER_TUKEY_FENCE(true),
    UPPER_TUKEY_FENCE(true);

    private final boolean quantileDerived;

    ScientificMeasure(boolean quantileDerived) {
        this.quantileDerived = quantileDerived;
    }

    /** Whether the measure is computed from the sorted sample, and so approximate when the sample is. */
    public boolean isQuantileDerived() {
        return quantileDerived;
    }
}

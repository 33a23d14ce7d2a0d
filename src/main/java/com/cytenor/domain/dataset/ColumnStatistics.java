/*
 * Summary of one numeric column, with counts of valid, missing and invalid cells and a flag for
 * approximate values.
 */
package com.cytenor.domain.dataset;

/** Summary statistics of one numeric column. */
public record ColumnStatistics(
        long rowCount,
        long validCount,
        long missingCount,
        long invalidCount,
        double minimum,
        double maximum,
        double mean,
        double standardDeviation,
        double median,
        double firstQuartile,
        double thirdQuartile,
        boolean approximate) {

    /** Statistics of a column without any valid value. */
    public static ColumnStatistics empty(long missingCount, long invalidCount) {
        // The row count is the missing plus invalid cells, and every measure is NaN: two missing
        // cells give rowCount 2.
        return new ColumnStatistics(missingCount + invalidCount, 0L, missingCount, invalidCount,
                Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, false);
    }
}

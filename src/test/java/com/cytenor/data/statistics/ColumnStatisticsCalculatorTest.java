/*
 * Checks the basic column statistics: measures over valid values with missing and invalid counts
 * kept apart, an all-missing column, and approximate quantiles under small sampling options.
 */
package com.cytenor.data.statistics;

import com.cytenor.domain.dataset.ColumnStatistics;
import com.cytenor.domain.dataset.DatasetValues;
import com.cytenor.domain.dataset.DoubleColumn;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ColumnStatisticsCalculatorTest {
    private static final double M = DatasetValues.MISSING;

    @Test
    void summarizesValidValuesAndCountsMissingAndInvalidCells() {
        // The valid values are 1 to 4, so the mean is 2.5; squared deviations 2.25, 0.25, 0.25 and
        // 2.25 average to 1.25, so the deviation is the population one.
        ColumnStatistics statistics = new ColumnStatisticsCalculator().compute(
                new DoubleColumn(new double[] {4, 1, M, 3, DatasetValues.INVALID, 2}));
        assertEquals(6, statistics.rowCount());
        assertEquals(4, statistics.validCount());
        assertEquals(1, statistics.missingCount());
        assertEquals(1, statistics.invalidCount());
        assertEquals(1.0, statistics.minimum());
        assertEquals(4.0, statistics.maximum());
        assertEquals(2.5, statistics.mean(), 1e-12);
        assertEquals(Math.sqrt(1.25), statistics.standardDeviation(), 1e-12);
        assertEquals(2.5, statistics.median(), 1e-12);
        // Quartiles interpolate at (n − 1)·p: 3 × 0.25 = 0.75 gives 1.75, and 3 × 0.75 = 2.25
        // gives 3.25.
        assertEquals(1.75, statistics.firstQuartile(), 1e-12);
        assertEquals(3.25, statistics.thirdQuartile(), 1e-12);
        assertFalse(statistics.approximate());
    }

    @Test
    void allMissingColumnIsEmpty() {
        // With no valid values the mean is NaN, while both cells still count as missing rows.
        ColumnStatistics statistics = new ColumnStatisticsCalculator().compute(new DoubleColumn(new double[] {M, M}));
        assertEquals(2, statistics.rowCount());
        assertEquals(0, statistics.validCount());
        assertEquals(2, statistics.missingCount());
        assertTrue(Double.isNaN(statistics.mean()));
    }

    @Test
    void reservoirSampledQuantilesAreApproximate() {
        double[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, M, M, M};
        // Per the test name, these options make quantiles come from a reservoir sample, so nine
        // valid values already yield approximate statistics.
        ColumnStatistics statistics = new ColumnStatisticsCalculator(new StatisticsOptions(10, 4, 1L))
                .compute(new DoubleColumn(values));
        assertEquals(9, statistics.validCount());
        assertTrue(statistics.approximate());
    }
}

/*
 * Checks the scientific calculator on a known sample, on a negative value that rules out the
 * geometric and harmonic means, and on a column where only quantile-derived measures turn
 * approximate.
 */
package com.cytenor.data.statistics;

import com.cytenor.domain.dataset.DatasetValues;
import com.cytenor.domain.dataset.DoubleColumn;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScientificColumnStatisticsCalculatorTest {
    @Test
    void computesKnownMeasures() {
        ScientificColumnStatistics statistics = new ScientificColumnStatisticsCalculator().calculate(
                new DoubleColumn(new double[] {2, 4, 4, 4, DatasetValues.MISSING, 5, 5, 7, 9}));
        assertEquals(9, statistics.rowCount());
        assertEquals(8, statistics.finiteCount());
        assertEquals(5, statistics.distinctCount());
        assertEquals(5.0, statistics.valueOrNaN(ScientificMeasure.ARITHMETIC_MEAN), 1e-12);
        assertEquals(4.5, statistics.valueOrNaN(ScientificMeasure.MEDIAN), 1e-12);
        assertEquals(Math.sqrt(32.0 / 7.0),
                statistics.valueOrNaN(ScientificMeasure.SAMPLE_STANDARD_DEVIATION), 1e-12);
        // Quartiles interpolate at 7 × p in the sorted 2, 4, 4, 4, 5, 5, 7, 9: position 1.75 lies
        // between two 4s, and position 5.25 gives 5 + 0.25 × 2 = 5.5.
        assertEquals(4.0, statistics.valueOrNaN(ScientificMeasure.FIRST_QUARTILE), 1e-12);
        assertEquals(5.5, statistics.valueOrNaN(ScientificMeasure.THIRD_QUARTILE), 1e-12);
        assertTrue(statistics.value(ScientificMeasure.GEOMETRIC_MEAN).isPresent());
        assertFalse(statistics.containsApproximation());
    }

    @Test
    void negativeValueLeavesGeometricMeanUnavailable() {
        ScientificColumnStatistics statistics = new ScientificColumnStatisticsCalculator()
                .calculate(new DoubleColumn(new double[] {-1, 2, 3}));
        // A value below zero leaves both means absent rather than NaN.
        assertTrue(statistics.value(ScientificMeasure.GEOMETRIC_MEAN).isEmpty());
        assertTrue(statistics.value(ScientificMeasure.HARMONIC_MEAN).isEmpty());
        assertEquals(1, statistics.negativeCount());
    }

    @Test
    void columnPastExactLimitIsApproximateOnlyForQuantileMeasures() {
        double[] values = new double[20];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1;
        }
        ScientificColumnStatistics statistics = new ScientificColumnStatisticsCalculator(
                new StatisticsOptions(10, 5, 3L)).calculate(new DoubleColumn(values));
        assertTrue(statistics.quantilesApproximate());
        assertTrue(statistics.isApproximate(ScientificMeasure.MEDIAN));
        assertTrue(statistics.isApproximate(ScientificMeasure.UPPER_TUKEY_FENCE));
        assertFalse(statistics.isApproximate(ScientificMeasure.ARITHMETIC_MEAN));
        assertEquals(10.5, statistics.valueOrNaN(ScientificMeasure.ARITHMETIC_MEAN), 1e-12);
    }
}

/*
 * Checks that fingerprinting refuses two header names paired with one column by throwing
 * IllegalArgumentException, so header and column counts must agree.
 */
package com.cytenor.data.fingerprint;

import com.cytenor.domain.dataset.DoubleColumn;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertThrows;

class DatasetFingerprintTest {
    @Test
    void refusesHeadersThatDoNotMatchTheColumns() {
        assertThrows(IllegalArgumentException.class, () -> DatasetFingerprint.fingerprint(
                List.of("a", "b"), List.of(new DoubleColumn(new double[] {1, 2}))));
    }
}

/*
 * Whether training rows are taken in row order or drawn by seed.
 */
package com.cytenor.domain.dataset;

public enum SampleMethod {
    IN_ORDER,
    RANDOM
}

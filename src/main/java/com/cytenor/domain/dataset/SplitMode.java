/*
 * How many eligible rows go to training; NO_TEST puts all there.
 */
package com.cytenor.domain.dataset;

public enum SplitMode {
    NO_TEST,
    TRAINING_FRACTION,
    FIXED_TRAINING_ROWS
}

/*
 * Carries one boolean flag that decides whether rows with missing or invalid values are dropped,
 * with presets for each setting.
 */
package com.cytenor.data.edit;

public record ApplyOptions(boolean dropRowsWithMissingOrInvalidValues) {
    public static final ApplyOptions KEEP_ALL_ROWS = new ApplyOptions(false);
    public static final ApplyOptions DROP_NON_FINITE_ROWS = new ApplyOptions(true);
}

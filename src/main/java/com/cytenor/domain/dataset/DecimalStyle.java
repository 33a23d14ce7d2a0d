/*
 * Decimal separator; the preview analyzer checks AUTO exactly like DOT.
 */
package com.cytenor.domain.dataset;

public enum DecimalStyle {
    AUTO,
    DOT,
    COMMA
}

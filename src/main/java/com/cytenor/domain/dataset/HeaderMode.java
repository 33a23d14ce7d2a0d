/*
 * Header choice; the preview analyzer consumes a header only under FIRST_ROW.
 */
package com.cytenor.domain.dataset;

public enum HeaderMode {
    AUTO,
    FIRST_ROW,
    NO_HEADER
}

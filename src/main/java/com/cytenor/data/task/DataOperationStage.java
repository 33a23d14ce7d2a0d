/*
 * Stage tag on progress reports; row splitting reports SPLITTING_ROWS.
 */
package com.cytenor.data.task;

public enum DataOperationStage {
    HASHING_CONTENT,
    SPLITTING_ROWS
}

package com.cytenor.domain.dataset;

/** Hint about the role a column plays in a dataset. */
public enum ColumnRoleHint {
}

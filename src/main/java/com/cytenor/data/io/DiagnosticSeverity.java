/*
 * The preview analyzer flags non-numeric cells WARNING and wrong-width rows ERROR.
 */
package com.cytenor.data.io;

public enum DiagnosticSeverity {
    WARNING,
    ERROR
}

/*
 * Drives the preview analysis through DetectedDialect and checks names, counts and diagnostics for
 * a headed dot-decimal preview and a headerless comma-decimal one.
 */
package com.cytenor.data.io;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.Delimiter;
import com.cytenor.domain.dataset.HeaderMode;
import com.cytenor.domain.dataset.ImportConfiguration;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ImportPreviewAnalyzerTest {
    private static ImportPreviewAnalysis analyze(HeaderMode headerMode, DecimalStyle decimalStyle,
                                                 List<List<String>> rows) {
        // The delimiter is irrelevant here because rows arrive already split into cells.
        return new DetectedDialect(new ImportConfiguration(Delimiter.TAB, headerMode, decimalStyle), 0.9, 2, rows)
                .previewAnalysis();
    }

    @Test
    void classifiesCellsUnderAHeader() {
        // Trace: the header gives height and Column 2; row 2 has a number and a blank, row 3 a
        // non-number and a number, and row 4 has only one cell, so it is malformed.
        ImportPreviewAnalysis analysis = analyze(HeaderMode.FIRST_ROW, DecimalStyle.DOT, List.of(
                List.of(" height ", " "),
                List.of("1.5", ""),
                List.of("abc", "2"),
                List.of("3")));
        assertEquals(List.of("height", "Column 2"), analysis.columnNames());
        assertEquals(1, analysis.headerRowCount());
        // The three data rows include the malformed one; only rows 2 and 3 add to the numeric,
        // missing and invalid counts.
        assertEquals(3, analysis.dataRowCount());
        assertEquals(2, analysis.numericValueCount());
        assertEquals(1, analysis.missingValueCount());
        assertEquals(1, analysis.invalidValueCount());
        assertEquals(1, analysis.malformedRowCount());
        assertEquals(1, analysis.columns().get(0).invalidValueCount());
        assertEquals(1, analysis.columns().get(1).missingValueCount());

        ImportDiagnostics diagnostics = analysis.diagnostics();
        assertEquals(2, diagnostics.totalCount());
        assertTrue(diagnostics.hasErrors());
        // Entries follow row order, so the row 3 warning precedes the row 4 error, and that error
        // makes hasErrors true.
        ImportDiagnostic invalid = diagnostics.entries().get(0);
        assertEquals(List.of(3L, 0, "height", "abc", DiagnosticSeverity.WARNING),
                List.of(invalid.rowNumber(), invalid.columnNumber(), invalid.columnName(), invalid.rawToken(),
                        invalid.severity()));
        ImportDiagnostic malformed = diagnostics.entries().get(1);
        assertEquals(4, malformed.rowNumber());
        assertEquals(DiagnosticSeverity.ERROR, malformed.severity());
    }

    @Test
    void withoutHeaderEveryRowIsDataAndCommaDecimalsAreNumbers() {
        // With no header both rows are data; under COMMA 1,5 parses as 1.5 while 1.5 is invalid,
        // giving three numbers, one warning on row 2 and no errors.
        ImportPreviewAnalysis analysis = analyze(HeaderMode.NO_HEADER, DecimalStyle.COMMA, List.of(
                List.of("1,5", "2"),
                List.of("3", "1.5")));
        assertEquals(List.of("Column 1", "Column 2"), analysis.columnNames());
        assertEquals(0, analysis.headerRowCount());
        assertEquals(2, analysis.dataRowCount());
        assertEquals(3, analysis.numericValueCount());
        assertEquals(1, analysis.invalidValueCount());
        assertEquals(2, analysis.diagnostics().entries().get(0).rowNumber());
        assertEquals(false, analysis.diagnostics().hasErrors());
    }
}

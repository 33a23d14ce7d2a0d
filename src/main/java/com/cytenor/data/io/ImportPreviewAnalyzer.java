/*
 * Classifies already-split preview rows cell by cell. It first takes column names from an optional
 * header row, then counts numeric, missing and invalid cells per column across the data rows. It
 * adds a WARNING diagnostic for each non-numeric cell and an ERROR for each row whose width
 * differs from the detected column count, then sums the per-column counts into totals returned
 * with the diagnostics.
 */
package com.cytenor.data.io;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.HeaderMode;
import com.cytenor.domain.dataset.ImportConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Classifies the cells of preview rows under an import configuration. */
final class ImportPreviewAnalyzer {
    private ImportPreviewAnalyzer() {
    }

    static ImportPreviewAnalysis analyze(
            ImportConfiguration configuration,
            int detectedColumnCount,
            List<List<String>> previewRows) {
        // Only FIRST_ROW consumes a header, and only when a row exists; AUTO and NO_HEADER both
        // treat every row as data.
        int headerRowCount = configuration.headerMode() == HeaderMode.FIRST_ROW && !previewRows.isEmpty() ? 1 : 0;
        List<String> header = headerRowCount == 1 ? previewRows.get(0) : List.of();
        List<String> names = new ArrayList<>(detectedColumnCount);
        for (int column = 0; column < detectedColumnCount; column++) {
            String cell = column < header.size() ? header.get(column).strip() : "";
            // Blank or absent header cells get a 1-based default, so a blank second header cell
            // yields Column 2.
            names.add(cell.isEmpty() ? "Column " + (column + 1) : cell);
        }

        int[] numeric = new int[detectedColumnCount];
        int[] missing = new int[detectedColumnCount];
        int[] invalid = new int[detectedColumnCount];
        long malformedRows = 0L;
        List<ImportDiagnostic> diagnostics = new ArrayList<>();
        for (int rowIndex = headerRowCount; rowIndex < previewRows.size(); rowIndex++) {
            List<String> row = previewRows.get(rowIndex);
            if (row.size() != detectedColumnCount) {
                malformedRows++;
                // Row numbers are 1-based over all preview rows, header included; a wrong-width
                // row is skipped whole, so none of its cells are counted.
                diagnostics.add(new ImportDiagnostic(rowIndex + 1L, 0, null, null, DiagnosticSeverity.ERROR,
                        "Expected " + detectedColumnCount + " cells but found " + row.size()));
                continue;
            }
            for (int column = 0; column < detectedColumnCount; column++) {
                String token = row.get(column).strip();
                if (token.isEmpty()) {
                    missing[column]++;
                } else if (isNumber(token, configuration.decimalStyle())) {
                    numeric[column]++;
                } else {
                    invalid[column]++;
                    diagnostics.add(new ImportDiagnostic(rowIndex + 1L, column, names.get(column), token,
                            DiagnosticSeverity.WARNING, "Not a number"));
                }
            }
        }

        List<ImportPreviewColumn> columns = new ArrayList<>(detectedColumnCount);
        long numericTotal = 0L, missingTotal = 0L, invalidTotal = 0L;
        for (int column = 0; column < detectedColumnCount; column++) {
            columns.add(new ImportPreviewColumn(column, names.get(column),
                    numeric[column], missing[column], invalid[column]));
            numericTotal += numeric[column];
            missingTotal += missing[column];
            invalidTotal += invalid[column];
        }
        // The data row count includes malformed rows, so a header plus three rows, one malformed,
        // gives 3.
        return new ImportPreviewAnalysis(names, columns, headerRowCount,
                previewRows.size() - headerRowCount, numericTotal, missingTotal, invalidTotal, malformedRows,
                new ImportDiagnostics(diagnostics, diagnostics.size(), malformedRows, false));
    }

    private static boolean isNumber(String token, DecimalStyle decimalStyle) {
        // Under COMMA a dot makes the token invalid and a comma becomes a dot before parsing, so
        // 1,5 reads as 1.5; under DOT and AUTO any comma makes it invalid.
        char otherSeparator = decimalStyle == DecimalStyle.COMMA ? '.' : ',';
        if (token.indexOf(otherSeparator) >= 0) {
            return false;
        }
        try {
            return Double.isFinite(Double.parseDouble(token.replace(',', '.')));
        } catch (NumberFormatException exception) {
            return false;
        }
    }
}

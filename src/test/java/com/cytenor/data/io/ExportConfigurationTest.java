/*
 * Checks the csv and tsv presets, which share a header, dot decimals and empty missing and invalid
 * tokens and differ only in delimiter, and checks that the constructor refuses inconsistent
 * settings.
 */
package com.cytenor.data.io;

import com.cytenor.domain.dataset.DecimalStyle;
import com.cytenor.domain.dataset.Delimiter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExportConfigurationTest {
    @Test
    void presetsBuild() {
        for (ExportConfiguration preset : new ExportConfiguration[] {ExportConfiguration.csv(), ExportConfiguration.tsv()}) {
            assertTrue(preset.includeHeader());
            assertEquals(DecimalStyle.DOT, preset.decimalStyle());
            assertEquals("", preset.missingValueToken());
            assertEquals("", preset.invalidValueToken());
        }
        assertEquals(Delimiter.COMMA, ExportConfiguration.csv().delimiter());
        assertEquals(Delimiter.TAB, ExportConfiguration.tsv().delimiter());
    }

    @Test
    void constructorRefusesInconsistentSettings() {
        // Refused combinations: AUTO delimiter; a quote equal to the comma delimiter; comma
        // decimals with a comma delimiter; WHITESPACE delimiter; an empty line separator with an
        // NA token.
        assertRefused(Delimiter.AUTO, '"', DecimalStyle.DOT, "", "\n");
        assertRefused(Delimiter.COMMA, ',', DecimalStyle.DOT, "", "\n");
        assertRefused(Delimiter.COMMA, '"', DecimalStyle.COMMA, "", "\n");
        assertRefused(Delimiter.WHITESPACE, '"', DecimalStyle.DOT, "", "\n");
        assertRefused(Delimiter.TAB, '"', DecimalStyle.DOT, "NA", "");
    }

    private static void assertRefused(Delimiter delimiter, char quote, DecimalStyle decimalStyle,
                                      String token, String lineSeparator) {
        // The same token fills both the missing and the invalid token, with the header included.
        assertThrows(IllegalArgumentException.class, () -> new ExportConfiguration(
                delimiter, quote, true, decimalStyle, token, token, lineSeparator));
    }
}

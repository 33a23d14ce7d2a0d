/*
 * Runs CsvReader over in-memory text into a discarding writer and checks either the character
 * count returned or the line number of a parse error.
 */
package com.cytenor.data.io;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CsvReaderTest {
    private static long readAll(String text) throws IOException {
        return new CsvReader(new StringReader(text), ',', '"', true).transferTo(Writer.nullWriter());
    }

    private static long failingLine(String text) {
        return assertThrows(CsvReader.LineParseException.class, () -> readAll(text)).getLineNumber();
    }

    @Test
    void acceptsDoubledQuotesAndQuotedNewlines() {
        // A doubled quote stands for one quote, and a quoted field may span a newline.
        String text = "name,note\n\"a \"\"b\"\"\", \"two\nlines\" \n";
        assertEquals(text.length(), assertDoesNotThrow(() -> readAll(text)));
    }

    @Test
    void reportsQuotingErrorsWithTheirLine() {
        // An unclosed quote is reported at the last line reached; a stray quote inside an unquoted
        // field, or text after a closing quote, fails on its own line.
        assertEquals(3, failingLine("a,b\n\"open\nstill open"));
        assertEquals(2, failingLine("a,b\nc\"d,e\n"));
        assertEquals(1, failingLine("\"x\"y,z\n"));
    }
}

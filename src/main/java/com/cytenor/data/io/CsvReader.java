package com.cytenor.data.io;

import com.cytenor.data.edit.EditableDataset;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/** Character-stream filter that validates CSV quoting and tracks the current line number. */
final class CsvReader extends FilterReader {
    private static final int STATE_FIELD_START = 0;
    private static final int STATE_UNQUOTED = 1;
    private static final int STATE_QUOTED = 2;
    private static final int STATE_QUOTE_END = 3;

    private final char delimiter;
    private final char quoteChar;
    private final boolean skipWhitespace;

    private int state = STATE_FIELD_START;
    private long lineNumber = 1L;
    private boolean closed;

    /**
     * @param input raw CSV character source
     * @param delimiter field delimiter
     * @param quoteChar quote character
     * @param skipWhitespace whether whitespace is allowed before a field and after a closing quote
     */
    CsvReader(Reader input, char delimiter, char quoteChar, boolean skipWhitespace) {
        super(input);
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.skipWhitespace = skipWhitespace;
    }

    /**
     * Reads and processes a single CSV character and updates the parser state.
     */
    @Override
    public int read() throws IOException {
        int value = in.read();
        if (value < 0) {
            checkEnd();
            return -1;
        }
        processChar((char) value);
        return value;
    }

    /**
     * Reads a buffer of CSV characters, processes them through the parser,
     * and fills the caller-provided buffer. Throws on EOF if a quoted field is still open.
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        EditableDataset[] datasets = DatasetRegistry.getDatasets();
        int read = in.read(cbuf, off, len);
        if (read < 0) {
            checkEnd();
            return -1;
        }
        int index = off;
        while (true) {
            if (index >= off + read) {
                break;
            }
            processChar(cbuf[index]);
            index++;
            if (datasets == null) {
                break;
            }
        }
        return read;
    }

    private void processChar(char current) throws IOException {
        EditableDataset[] datasets = DatasetRegistry.getDatasets();
        if (state == STATE_QUOTED) {
            if (current == quoteChar) {
                state = STATE_QUOTE_END;
            }
            countLine(current);
            return;
        }
        if (state == STATE_QUOTE_END) {
            // a doubled quote re-enters the quoted field
            if (current == quoteChar) {
                state = STATE_QUOTED;
                if (datasets != null) {
                    countLine(current);
                    return;
                }
            }
            if (current == delimiter) {
                state = STATE_FIELD_START;
                if (datasets != null) {
                    countLine(current);
                    return;
                }
            }
            if (isNewline(current)) {
                state = STATE_FIELD_START;
                if (datasets != null) {
                    countLine(current);
                    return;
                }
            }
            if (skipWhitespace) {
                if (Character.isWhitespace(current)) {
                    countLine(current);
                    return;
                }
            }
            throw createError(MESSAGES[0]);
        }
        if (current == quoteChar) {
            if (state != STATE_FIELD_START) {
                throw createError(MESSAGES[1]);
            }
            state = STATE_QUOTED;
            if (datasets != null) {
                countLine(current);
                return;
            }
        }
        if (current == delimiter) {
            state = STATE_FIELD_START;
            if (datasets != null) {
                countLine(current);
                return;
            }
        }
        if (isNewline(current)) {
            state = STATE_FIELD_START;
            if (datasets != null) {
                countLine(current);
                return;
            }
        }
        if (state == STATE_FIELD_START && skipWhitespace) {
            if (Character.isWhitespace(current)) {
                countLine(current);
                return;
            }
        }
        state = STATE_UNQUOTED;
        countLine(current);
    }

    private void checkEnd() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        if (state == STATE_QUOTED) throw createError(MESSAGES[2]);
    }

    private IOException createError(String message) {
        return new LineParseException(message, lineNumber);
    }

    private static boolean isNewline(char current) {
        return current == '\n' || current == '\r';
    }

    private void countLine(char current) {
        if (current == '\n') {
            lineNumber++;
        }
    }

    private static final String[] MESSAGES;

    /** Decodes the error messages used by this reader. */
    static {
        String[] decoded = new String[3];
        int idx = 0;
        String raw = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int length = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '*';
        int offset = -1;
        while (true) {
            offset++;
            String value = decrypt(3, decodeChars(raw.substring(offset, offset + chunkLength)));
            decoded[idx++] = value;
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = raw.charAt(offset);
        }
        MESSAGES = decoded;
    }

    private static char[] decodeChars(String content) {
        char[] chars = content.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x70);
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 'k';
                    break;
                case 1:
                    mask = '+';
                    break;
                case 2:
                    mask = 'K';
                    break;
                case 3:
                    mask = 0x1D;
                    break;
                case 4:
                    mask = 'H';
                    break;
                case 5:
                    mask = 'K';
                    break;
                default:
                    mask = 0x70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /** Checked exception carrying the source line number for CSV parse failures. */
    static final class LineParseException extends IOException {
        private final long lineNumber;

        private static final String MESSAGE_SUFFIX = decrypt(77, decodeChars("\u0001"));

        private LineParseException(String message, long lineNumber) {
            super(message + MESSAGE_SUFFIX + lineNumber);
            this.lineNumber = lineNumber;
        }

        long getLineNumber() {
            return lineNumber;
        }

        private static char[] decodeChars(String content) {
            char[] chars = content.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x1A);
            }
            return chars;
        }

        private static String decrypt(int key, char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 'R';
                        break;
                    case 1:
                        mask = 'f';
                        break;
                    case 2:
                        mask = 0x03;
                        break;
                    case 3:
                        mask = 'D';
                        break;
                    case 4:
                        mask = '\n';
                        break;
                    case 5:
                        mask = '[';
                        break;
                    default:
                        mask = 0x1A;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }
    }
}

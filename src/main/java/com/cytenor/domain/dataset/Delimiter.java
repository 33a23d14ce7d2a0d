/*
 * Field delimiter and its character; AUTO carries the NUL character, WHITESPACE a single space.
 */
package com.cytenor.domain.dataset;

public enum Delimiter {
    AUTO('\0'),
    COMMA(','),
    TAB('\t'),
    WHITESPACE(' ');

    private final char character;

    Delimiter(char character) {
        this.character = character;
    }

    public char character() {
        return character;
    }
}

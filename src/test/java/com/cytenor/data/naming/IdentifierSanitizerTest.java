/*
 * Checks identifier sanitizing of spaces, symbols, accents and leading digits, plus unique naming
 * against names already taken.
 */
package com.cytenor.data.naming;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IdentifierSanitizerTest {
    @Test
    void replacesSymbolsAndDropsAccents() {
        assertEquals("Cafe_au_lait", IdentifierSanitizer.toJavaIdentifier("  Café au lait (%)  "));
    }

    @Test
    void prefixesLeadingDigit() {
        assertEquals("_2nd_value", IdentifierSanitizer.toJavaIdentifier("2nd value"));
    }

    @Test
    void resolvesCaseInsensitiveCollisions() {
        // a-b becomes a_b, which clashes with A_B when case is ignored; a_b2 is taken too, so the
        // suffix is 3.
        assertEquals("a_b3", IdentifierSanitizer.toUniqueJavaIdentifier("a-b", Set.of("A_B", "a_b2")));
    }
}

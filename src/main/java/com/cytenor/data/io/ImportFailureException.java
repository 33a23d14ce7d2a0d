package com.cytenor.data.io;

import java.io.IOException;
import java.util.Objects;

/** Checked import failure that carries its diagnostics. */
public final class ImportFailureException extends IOException {

    private static final String diagnosticsMessage = decryptString(92, toXorChars("\u0001"));

    private final ImportDiagnostics diagnostics;

    public ImportFailureException(String message, ImportDiagnostics diagnostics, Throwable cause) {
        super(message, cause);
        this.diagnostics = Objects.requireNonNull(diagnostics, diagnosticsMessage);
    }

    public ImportDiagnostics getDiagnostics() {
        return diagnostics;
    }

private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) chars[0] ^= 106;
    return chars;
}

private static String decryptString(int key, char[] chars) {
    int count = chars.length;
    for (int i = 0; count > i; i++) {
        char c = chars[i];
        int mask =
                switch (i % 7) {
                    case 0 -> 11;
                    case 1 -> 41;
                    case 2 -> 93;
                    case 3 -> 40;
                    case 4 -> 88;
                    case 5 -> 117;
                    default -> 106;
                    };

        chars[i] = (char) (c ^ (key ^ mask));
    }
    return new String(chars).intern();
}
}

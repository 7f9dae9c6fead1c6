/*
 * Kotlin's radix check: returns a radix within 2..36, otherwise throws IllegalArgumentException.
 */
package app.core;

import kotlin.text.CharsKt;

public final class RadixChecks {
    private RadixChecks() {
    }

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }
}

/*
 * Extends text.StringUtils with Kotlin forwards: a case-sensitive character search, and a test for
 * empty or whitespace-only text.
 */
package app.util;

import kotlin.text.StringsKt;

public final class StringUtils extends text.StringUtils {
    private StringUtils() {
    }

    public static boolean containsChar(CharSequence text, char c) {
        return StringsKt.contains(text, c, false);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}

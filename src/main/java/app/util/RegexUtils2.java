/*
 * Forwards to Kotlin's endsWith, which can match the suffix ignoring letter case.
 */
package app.util;

import kotlin.text.StringsKt;

public final class RegexUtils2 {
    private RegexUtils2() {
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(text, suffix, ignoreCase);
    }
}

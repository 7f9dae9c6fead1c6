// Stand-in for kotlin.text.StringsKt replace/equals helpers (hands on to kotlin-stdlib).
package text;

import kotlin.text.StringsKt;

public final class RegexUtils2 {
    private RegexUtils2() {
    }

    public static String replace(String text, char oldChar, char newChar) {
        return StringsKt.replace(text, oldChar, newChar, false);
    }

    public static boolean isSameString(String first, String second) {
        return StringsKt.equals(first, second, true);
    }
}

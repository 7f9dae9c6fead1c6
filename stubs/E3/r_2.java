// Stand-in for kotlin.text.StringsKt equals/replace (hands on to kotlin-stdlib).
package E3;

import kotlin.text.StringsKt;

public final class r_2 {
    private r_2() {
    }

    public static boolean f(String first, String second) {
        return StringsKt.equals(first, second, true);
    }

    public static String h(String text, char oldChar, char newChar) {
        return StringsKt.replace(text, oldChar, newChar, false);
    }

    public static String i(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}

// Stand-in for kotlin.text.StringsKt helpers (hands on to kotlin-stdlib).
package E3;

import java.util.List;

import kotlin.text.StringsKt;

public final class j_2 {
    private j_2() {
    }

    public static boolean t(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static List<String> x(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }
}

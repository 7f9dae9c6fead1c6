// Stand-in for kotlin.text.StringsKt helpers (hands on to kotlin-stdlib).
package text;

import java.util.List;

import kotlin.text.StringsKt;

public class StringUtils {
    protected StringUtils() {
    }

    public static List split(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String dropPartialLine(String text, char delimiter, String missing) {
        return StringsKt.substringAfter(text, delimiter, missing);
    }
}

/*
 * Joins three strings through LocaleUtil.join; a null part appears as "null".
 */
package app.dispatch;

public final class TextUtil {
    private TextUtil() {
    }

    public static String join(String first, String second, String third) {
        return LocaleUtil.join(first, second, third);
    }
}

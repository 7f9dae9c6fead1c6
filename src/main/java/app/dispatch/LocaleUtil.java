/*
 * Static helpers shared by several callers: lowercasing with a locale, data-class hash
 * steps, string concatenation, and the firebase-encoders field-descriptor and fallback-encoder
 * pieces used by the ThrowingRegistry classes.
 */
package app.dispatch;

import app.core.TagConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    // the Locale and name arguments before and after the text only feed Kotlin's null checks
    public static String toLowerCase(Locale checked, String name, String text, Locale locale, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(checked, name);
        String lower = text.toLowerCase(locale);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lower, expression);
        return lower;
    }

    public static int hashWith(int accumulated, int multiplier, String value) {
        return (value.hashCode() + accumulated) * multiplier;
    }

    public static int hashWithLong(long value, int accumulated, int multiplier) {
        return (Long.hashCode(value) + accumulated) * multiplier;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String withSuffix(String text, String suffix) {
        return text + suffix;
    }

    // the properties of a field descriptor: one annotation, keyed by its type
    public static Map bind(Class type, TagConfig property) {
        HashMap properties = new HashMap();
        properties.put(type, property);
        return properties;
    }

    public static Map register(Object properties) {
        return Collections.unmodifiableMap(new HashMap((Map) properties));
    }

    public static RuntimeException throwUnsupported(Object value) {
        return new IllegalStateException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}

/*
 * A one-argument Kotlin predicate that compares a String argument with a String fixed at
 * construction and returns a Boolean. The variant, also fixed, picks the comparison: StringsKt.equals, a
 * RoutingUtil.normalize check, lowercasing the folded input, or a per-character loop. The argument
 * is cast to String, so a non-String argument throws ClassCastException. Every variant except 0
 * rejects null through Intrinsics.checkNotNull.
 */
package app.xray;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * 按 variant 选择字符串比较方式：将 ſ 视为 s、开尔文符号视为 k 后按 Locale.ROOT 小写化，
 * 再与 valueOrArg（或其小写形式）比较。
 */
public final class CaseInsensitiveMatcher implements Function1 {
    /**
     * Variants 0 and 1 have their own comparisons and 2 through 6 are named cases. Every other
     * value uses the default, which gives the same result as variant 2.
     */
    public final int variant;
    /**
     * Variants 1, 3, 4 and 5 never lowercase this value, so it must already be in lowercase form
     * to match. Under variant 3, value "Sky" can never match, because the input side is always
     * lowercased.
     */
    public final String valueOrArg;

    public CaseInsensitiveMatcher(String valueOrArg, int variant) {
        this.variant = variant;
        this.valueOrArg = valueOrArg;
    }

    @Override
    public final Object invoke(Object arg) {
        String value = this.valueOrArg;
        switch (this.variant) {
            case 0: {
                String input = (String) arg;
                return Boolean.valueOf(StringsKt.equals(input, value, true));
            }
            case 1: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                // This is an exact, case-sensitive equals: only the input passes through
                // normalize, and the value is used as stored.
                return Boolean.valueOf(RoutingUtil.normalize(input).equals(value));
            }
            case 2: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                String folded = StringsKt.replace(StringsKt.replace(input, (char) 383, 's', false), (char) 8490, 'k', false);
                Locale locale = Locale.ROOT;
                // Both sides are lowercased with Locale.ROOT, so the result does not depend on the
                // device locale. Input "Sky" and value "SKY" both become "sky" and match.
                return Boolean.valueOf(app.dispatch.LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)").equals(value.toLowerCase(locale)));
            }
            case 3: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                String folded = StringsKt.replace(StringsKt.replace(input, (char) 383, 's', false), (char) 8490, 'k', false);
                Locale locale = Locale.ROOT;
                return Boolean.valueOf(app.dispatch.LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)").equals(value));
            }
            case 4: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                String folded = StringsKt.replace(StringsKt.replace(input, (char) 383, 's', false), (char) 8490, 'k', false);
                Locale locale = Locale.ROOT;
                return Boolean.valueOf(app.dispatch.LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)").equals(value));
            }
            case 5: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                String folded = StringsKt.replace(StringsKt.replace(input, (char) 383, 's', false), (char) 8490, 'k', false);
                Locale locale = Locale.ROOT;
                return Boolean.valueOf(app.dispatch.LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)").equals(value));
            }
            case 6: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                String lowercase = value.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowercase, "toLowerCase(...)");
                // Checking length first keeps lowercase.charAt(index) below in range for every
                // input index. For example, "abc" against "ab" returns false here without reaching
                // the loop.
                if (input.length() != lowercase.length()) {
                    return Boolean.FALSE;
                }
                // 逐字符比较：ASCII 大写转小写，ſ 视为 s，开尔文符号视为 k
                IntProgression indices = new IntRange(0, input.length() - 1);
                if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                    Iterator iterator = indices.iterator();
                    while (((IntIterator) iterator).hasNext()) {
                        int index = ((IntIterator) iterator).nextInt();
                        char charAt = input.charAt(index);
                        // Only 'A' through 'Z' are lowered, since '[' is the character right after
                        // 'Z'. Other uppercase letters stay as they are, so input "É" never
                        // matches value "é" here, although variant 2 would accept it.
                        if ('A' <= charAt && charAt < '[') {
                            charAt = Character.toLowerCase(charAt);
                        } else if (charAt == '\u017f') {
                            charAt = 's';
                        } else if (charAt == '\u212a') {
                            charAt = 'k';
                        }
                        // The value was fully lowercased, but the input is converted one character
                        // at a time. For input "ſKY" against "sky": ſ becomes s, K becomes k, Y
                        // becomes y, every position matches, and TRUE is returned.
                        if (charAt != lowercase.charAt(index)) {
                            return Boolean.FALSE;
                        }
                    }
                }
                // Reached only when the lengths are equal and no position differed.
                return Boolean.TRUE;
            }
            default: {
                String input = (String) arg;
                Intrinsics.checkNotNull(input);
                String folded = StringsKt.replace(StringsKt.replace(input, (char) 383, 's', false), (char) 8490, 'k', false);
                Locale locale = Locale.ROOT;
                String lowercase = app.dispatch.LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)");
                String lowercaseValue = value.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowercaseValue, "toLowerCase(...)");
                // Same result as variant 2: both sides are lowercased with Locale.ROOT before the
                // equals check.
                return Boolean.valueOf(lowercase.equals(lowercaseValue));
            }
        }
    }
}

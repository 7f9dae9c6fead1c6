// Stand-in for kotlin.text.Regex (hands on to kotlin-stdlib).
package E3;

import kotlin.text.Regex;

public final class i_2 {
    public final Regex regex;

    public i_2(String pattern) {
        this.regex = new Regex(pattern);
    }
}

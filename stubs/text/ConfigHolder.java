// Stand-in for kotlin.text.MatcherMatchResult, caching its groupValues list.
package text;

import java.util.regex.MatchResult;

public final class ConfigHolder {
    public final MatchResult match;
    public ConfigList list;

    public ConfigHolder(MatchResult match) {
        this.match = match;
    }
}

// Stand-in for kotlin.text.MatcherMatchResult.groupValues: the groups of a match, "" for a group that did not take part.
package text;

import java.util.AbstractList;

public final class ConfigList extends AbstractList {
    public final ConfigHolder holder;

    public ConfigList(ConfigHolder holder) {
        this.holder = holder;
    }

    @Override
    public Object get(int index) {
        String group = this.holder.match.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return this.holder.match.groupCount() + 1;
    }
}

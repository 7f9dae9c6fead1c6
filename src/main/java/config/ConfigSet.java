/*
 * A set of configuration strings, for example the tags already used in a config.
 */
package config;

import java.util.LinkedHashSet;

public final class ConfigSet {
    public final LinkedHashSet<String> values;

    public ConfigSet(LinkedHashSet<String> values) {
        this.values = values;
    }
}

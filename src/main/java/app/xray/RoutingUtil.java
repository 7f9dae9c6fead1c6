/*
 * Field-name folding and tag collection over Xray config sections.
 */
package app.xray;

import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoutingUtil {
    public static final RoutingUtil INSTANCE = new RoutingUtil();

    public static String normalize(String name) {
        return XrayConfigs.INSTANCE.normalizeFieldName(name);
    }

    /**
     * Adds the tag of every entry of config[key] that the filter accepts to tags, and a tag seen
     * before to duplicates. With strict set, an entry that is not an object or has a non-string
     * tag is rejected instead of skipped.
     */
    public static void collectEntries(LinkedHashSet tags, LinkedHashSet duplicates, Function1 filter, JSONObject config, String key, boolean strict) {
        Object section = ConfigJsonUtils.getValue(config, key);
        if (section == null || section == JSONObject.NULL) {
            return;
        }
        if (!(section instanceof JSONArray)) {
            throw new IllegalArgumentException("Invalid " + key);
        }
        JSONArray entries = (JSONArray) section;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            Object tag = entry == null ? null : ConfigJsonUtils.getValue(entry, "tag");
            if (entry == null || (tag != null && !(tag instanceof String))) {
                if (strict) {
                    throw new IllegalArgumentException("Invalid " + key);
                }
                continue;
            }
            if (tag != null && Boolean.TRUE.equals(filter.invoke(entry)) && !tags.add(tag)) {
                duplicates.add(tag);
            }
        }
    }
}

/*
 * The file format of flutter_vless_options_v1.json: UTF-8 JSON {"revision": String, "options": {...}},
 * where options has the shape VpnOptionsParser.parseOptions reads. A null windowsIconPath and an
 * empty label, which parseOptions refuses, are left out.
 */
package app.core;

import app.proxy.Diagnostics;
import app.proxy.NativeVlessOptions;
import app.proxy.Notice;
import app.proxy.Protection;
import app.proxy.QuickAccess;
import app.proxy.QuickAccessSnapshot;
import app.proxy.Reconnect;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OptionsCodec {
    private OptionsCodec() {
    }

    /**
     * Revision goes first, and LinkedHashMap keeps key order, so the JSON text is stable for the
     * same options.
     */
    public static byte[] encode(NativeVlessOptions options, String revision) {
        Map root = new LinkedHashMap();
        root.put("revision", revision);
        root.put("options", toMap(options));
        return new Gson().toJson(root).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds one nested map per section; entries drops null and empty-string values, while false
     * and 0 are kept.
     */
    public static Map toMap(NativeVlessOptions options) {
        Notice notice = options.notification;
        QuickAccess quick = options.quickAccess;
        Reconnect reconnect = options.reconnect;
        Protection protection = options.protection;
        Diagnostics diagnostics = options.diagnostics;
        Map map = new LinkedHashMap();
        map.put("version", options.version);
        map.put("notification", entries("iconResourceType", notice.iconResourceType, "iconResourceName", notice.iconResourceName, "buttonLabel", notice.buttonLabel, "action", notice.action));
        map.put("quickAccess", entries("enabled", quick.enabled, "surface", quick.surface, "label", quick.label, "action", quick.action, "requireUnlock", quick.requireUnlock,
                "androidIconResourceName", quick.androidIconResourceName, "appleSymbol", quick.appleSymbol, "windowsIconPath", quick.windowsIconPath));
        map.put("reconnect", entries("enabled", reconnect.enabled, "maxAttempts", reconnect.maxAttempts, "initialDelayMs", reconnect.initialDelayMs, "maxDelayMs", reconnect.maxDelayMs));
        map.put("protection", entries("killSwitch", protection.killSwitch, "onDemand", protection.onDemand, "alwaysOn", protection.alwaysOn));
        map.put("diagnostics", entries("enabled", diagnostics.enabled, "maxBytes", diagnostics.maxBytes, "maxLines", diagnostics.maxLines));
        // Profile carries only its persist flag.
        map.put("profile", entries("persist", options.profile.persist));
        return map;
    }

    // throws on anything that is not a revision string plus options parseOptions accepts
    public static QuickAccessSnapshot decode(byte[] encoded) {
        // Gson throws on malformed JSON; with Object as target, JSON objects come back as Maps,
        // which the checks below rely on.
        Object root = new Gson().fromJson(new String(encoded, StandardCharsets.UTF_8), Object.class);
        Object revision = root instanceof Map ? ((Map) root).get("revision") : null;
        Object options = root instanceof Map ? ((Map) root).get("options") : null;
        // Rejects a non-object root, a missing or non-string revision, and a missing or non-object
        // options.
        if (!(revision instanceof String) || !(options instanceof Map)) {
            throw new IllegalArgumentException("Invalid options file");
        }
        // parseOptions may throw as well, so a file that passes these checks can still fail here.
        return new QuickAccessSnapshot(VpnOptionsParser.parseOptions((Map) options), (String) revision);
    }

    /**
     * Arguments must alternate key and value; an odd count runs past the array. Example:
     * entries("a", null, "b", "", "c", 1) gives {c=1}.
     */
    private static Map entries(Object... keysAndValues) {
        Map map = new LinkedHashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null && !"".equals(value)) {
                map.put(keysAndValues[i], value);
            }
        }
        return map;
    }
}

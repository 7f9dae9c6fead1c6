/*
 * Checks VpnOptionsParser.parseOptions and NativeVlessOptions.checkSdkSupport. A full options map
 * must parse into the expected value objects, with numbers of any boxed type accepted, and null
 * and empty maps give the same defaults. Each invalid field gives its own IllegalArgumentException
 * message. checkSdkSupport refuses settings that the given Android API level cannot carry. Table
 * rows keep each case to a single field, so a message points at one rule.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.proxy.Diagnostics;
import app.proxy.NativeVlessOptions;
import app.proxy.Notice;
import app.proxy.ProfileOptions;
import app.proxy.Protection;
import app.proxy.QuickAccess;
import app.proxy.Reconnect;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class VpnOptionsParserTest {
    /**
     * LinkedHashMap keeps keys in the order given; an odd trailing key would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Map map(Object... kv) {
        Map m = new LinkedHashMap();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Only quick access and protection vary; the other sections stay null.
     */
    private static NativeVlessOptions options(boolean quickEnabled, String surface, String onDemand, String alwaysOn) {
        return new NativeVlessOptions(null, new QuickAccess(quickEnabled, surface, "VPN", "toggle", true, "tile", "network", null), null,
                new Protection("required", onDemand, alwaysOn), null, 53);
    }

    @Test
    public void parsesTheOptionsShape() {
        // Numbers come in mixed boxed types, Integer, Long and Double, and maxDelayMs 9000.0 ends
        // as 9000L.
        Map given = map("version", 1, "notification", map("iconResourceType", "drawable", "iconResourceName", "ic_vpn", "buttonLabel", "Stop", "action", "openApp"),
                "quickAccess", map("enabled", true, "surface", "quickTile", "label", "Tunnel", "action", "openApp", "requireUnlock", false,
                        "androidIconResourceName", "ic_tile", "appleSymbol", "lock", "windowsIconPath", "C:\\vpn.ico"),
                "reconnect", map("enabled", false, "maxAttempts", 5, "initialDelayMs", 200L, "maxDelayMs", 9000.0),
                "protection", map("killSwitch", "platformDefault", "onDemand", "disabled", "alwaysOn", "requireEnabled"),
                "diagnostics", map("enabled", false, "maxBytes", 4096, "maxLines", 1), "profile", map("persist", false));
        // Reconnect takes its fields as enabled, initial delay, max delay, attempts, unlike the
        // map's order; the last argument is 0 here but 63 for the defaults below.
        assertEquals(new NativeVlessOptions(new Notice("drawable", "ic_vpn", "Stop", "openApp"),
                new QuickAccess(true, "quickTile", "Tunnel", "openApp", false, "ic_tile", "lock", "C:\\vpn.ico"), new Reconnect(false, 200L, 9000L, 5),
                new Protection("platformDefault", "disabled", "requireEnabled"), new Diagnostics(4096, 1, false), new ProfileOptions(false), 0), VpnOptionsParser.parseOptions(given));
        NativeVlessOptions defaults = new NativeVlessOptions(null, null, null, null, null, 63);
        assertEquals(defaults, VpnOptionsParser.parseOptions(null));
        assertEquals(defaults, VpnOptionsParser.parseOptions(map()));
    }

    @Test
    public void rejectsEachRuleWithItsMessage() {
        // Rows hold the message, the section (null for a top-level key), the key and the bad
        // value; numeric values sit just past a limit that the shape test stays within, so
        // maxBytes 4095 fails while 4096 parses.
        Object[][] cases = {
                {"Unsupported options version", null, "version", 2},
                {"Invalid notification action or icon", "notification", "iconResourceType", "raw"},
                {"Invalid notification action or icon", "notification", "action", "stop"},
                {"Invalid resource name", "notification", "iconResourceName", "Ic-Launcher"},
                {"Invalid resource name", "quickAccess", "androidIconResourceName", "1tile"},
                {"Invalid windowsIconPath", "quickAccess", "windowsIconPath", "C:\\vpn.png"},
                {"Invalid windowsIconPath", "quickAccess", "windowsIconPath", "a\0.ico"},
                {"Invalid quick control", "quickAccess", "surface", "dock"},
                {"Invalid quick control", "quickAccess", "action", "start"},
                {"Invalid retry limit", "reconnect", "maxAttempts", 1001},
                {"Invalid retry timing", "reconnect", "initialDelayMs", 99},
                {"Invalid retry timing", "reconnect", "maxDelayMs", 600001},
                {"Invalid protection policy", "protection", "killSwitch", "off"},
                {"Invalid diagnostics limits", "diagnostics", "maxBytes", 4095},
                {"Invalid diagnostics limits", "diagnostics", "maxLines", 301},
                {"Invalid label", "quickAccess", "label", " "},
                {"Invalid buttonLabel", "notification", "buttonLabel", "a\nb"},
                {"Invalid enabled", "reconnect", "enabled", "yes"},
                {"Invalid maxAttempts", "reconnect", "maxAttempts", 1.5},
                {"Invalid diagnostics options", null, "diagnostics", "on"},
                {"Invalid persist", "profile", "persist", "no"},
        };
        for (Object[] c : cases) {
            // Each case builds a map holding only that one key, so every other section falls back
            // to its default.
            Map given = c[1] == null ? map(c[2], c[3]) : map(c[1], map(c[2], c[3]));
            // The bad value is added to the assertion label to tell the rows apart.
            assertEquals(c[0] + " " + c[3], c[0], assertThrows(IllegalArgumentException.class, () -> VpnOptionsParser.parseOptions(given)).getMessage());
        }
        // On Demand enabled together with reconnect disabled is refused with its own message.
        Map onDemand = map("reconnect", map("enabled", false), "protection", map("onDemand", "enabled"));
        assertEquals("On Demand requires recovery", assertThrows(IllegalArgumentException.class, () -> VpnOptionsParser.parseOptions(onDemand)).getMessage());
    }

    @Test
    public void checkSdkSupportAtEachLevel() {
        // Rows are options, API level and expected message or null. Quick Tile fails at 23 and
        // passes at 24, and menuBar is refused only while quick access is enabled. On Demand
        // enabled is refused even at 35, and requireEnabled Always-on fails at 28 and passes at
        // 29.
        Object[][] cases = {
                {options(true, "quickTile", "platformDefault", "system"), 23, "Quick Tile requires Android 7 or newer"},
                {options(true, "quickTile", "platformDefault", "system"), 24, null},
                {options(true, "menuBar", "platformDefault", "system"), 35, "This quick control surface is not supported on Android"},
                {options(false, "menuBar", "platformDefault", "system"), 21, null},
                {options(false, "quickTile", "enabled", "system"), 35, "Use Android system Always-on VPN instead of Apple On Demand"},
                {options(false, "quickTile", "disabled", "requireEnabled"), 28, "Always-on state requires Android 10 or newer"},
                {options(false, "quickTile", "disabled", "requireEnabled"), 29, null},
        };
        for (Object[] c : cases) {
            NativeVlessOptions options = (NativeVlessOptions) c[0];
            int sdk = (Integer) c[1];
            // A null message means the call must return without throwing.
            if (c[2] == null) {
                options.checkSdkSupport(sdk);
            } else {
                assertEquals(c[2], assertThrows(IllegalArgumentException.class, () -> options.checkSdkSupport(sdk)).getMessage());
            }
        }
    }
}

/*
 * Validates a loosely typed option map, section by section, into a NativeVlessOptions, or throws
 * IllegalArgumentException naming the first failed check. Each section comes from getSubMap, and
 * its fields come from getString, getLong or getBoolean. These share one rule: an absent or null
 * value takes the default, and a wrong type or bad content throws "Invalid <key>". Checks run
 * strictly in order: notification, quick access, reconnect, protection, diagnostics, then profile.
 * Each value object is built before its section's range checks, so a rejected section's object is
 * simply discarded.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.proxy.Diagnostics;
import app.proxy.NativeVlessOptions;
import app.proxy.Notice;
import app.proxy.ProfileOptions;
import app.proxy.Protection;
import app.proxy.QuickAccess;
import app.proxy.Reconnect;
import app.util.EmptyMaps;
import app.util.ListFactory;
import app.util.Preconditions;
import app.util.RegexUtils2;
import app.util.StringUtils;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class VpnOptionsParser {
    public static NativeVlessOptions parseOptions(Map map) {
        if (map == null) {
            // A null map yields no sections and the argument 63. A fully parsed map passes 0
            // instead.
            return new NativeVlessOptions(null, null, null, null, null, 63);
        } else {
            // All six sections are fetched before the version check, so a non-map section is
            // reported ahead of an unsupported version.
            Map subMap = getSubMap("notification", map);
            Map subMap2 = getSubMap("quickAccess", map);
            Map subMap3 = getSubMap("reconnect", map);
            Map subMap4 = getSubMap("protection", map);
            Map subMap5 = getSubMap("diagnostics", map);
            Map subMap6 = getSubMap("profile", map);
            // An absent version counts as 1, and any other whole number is rejected. A
            // non-integral value such as 1.5 already fails inside getLong with "Invalid version".
            long j = getLong(map, "version", 1L);
            if (j != 1) {
                throw new IllegalArgumentException("Unsupported options version");
            } else {
                String string = getString(subMap, "iconResourceType", "mipmap", 128);
                String string2 = getString(subMap, "iconResourceName", "ic_launcher", 128);
                // The icon name must pass the resource-name pattern: "ic_launcher" passes, while
                // "Icon" or "1icon" throws.
                checkResourceName(string2);
                String string3 = getString(subMap, "buttonLabel", "DISCONNECT", 80);
                String string4 = getString(subMap, "action", "disconnect", 128);
                Notice notice = new Notice(string, string2, string3, string4);
                // The icon type must be mipmap or drawable, and the action must be disconnect,
                // openApp or none. The comparison is exact and case-sensitive.
                if (!ListFactory.listOf(new String[]{"mipmap", "drawable"}).contains(string) || !ListFactory.listOf(new String[]{"disconnect", "openApp", "none"}).contains(string4)) {
                    throw new IllegalArgumentException("Invalid notification action or icon");
                } else {
                    boolean z = getBoolean(subMap2, "enabled", false);
                    String string5 = getString(subMap2, "surface", "platformDefault", 128);
                    String string6 = getString(subMap2, "label", "VPN", 80);
                    String string7 = getString(subMap2, "action", "toggle", 128);
                    boolean z2 = getBoolean(subMap2, "requireUnlock", true);
                    String string8 = getString(subMap2, "androidIconResourceName", "flutter_vless_ic_quick_tile", 128);
                    checkResourceName(string8);
                    // Only a String windowsIconPath is stored. A non-string value becomes null
                    // here and is then rejected by the check below.
                    QuickAccess quickAccess = new QuickAccess(z, string5, string6, string7, z2, string8, getString(subMap2, "appleSymbol", "network", 128), subMap2.get("windowsIconPath") instanceof String ? (String) subMap2.get("windowsIconPath") : null);

                    // A present windowsIconPath must be a string without NUL that ends in .ico
                    boolean iconPathValid = false;
                    if (subMap2.containsKey("windowsIconPath")) {
                        Object iconPath = subMap2.get("windowsIconPath");
                        if (iconPath instanceof String && !StringUtils.containsChar((CharSequence) iconPath, '\0') && RegexUtils2.endsWith((String) iconPath, ".ico", true)) {
                            Pattern pattern = Pattern.compile("");
                            Preconditions.checkNotNullExpressionValue(pattern, "compile(...)");
                            iconPathValid = pattern.matcher((CharSequence) iconPath).find();
                        }
                    }
                    // A key that is present but mapped to null counts as present and fails, since
                    // null is not a String.
                    if (!subMap2.containsKey("windowsIconPath") || iconPathValid) {
                        // The surface and action must each be one of the listed values, compared
                        // exactly.
                        if (!ListFactory.listOf(new String[]{"platformDefault", "quickTile", "menuBar", "systemTray", "controlCenter"}).contains(string5) || !ListFactory.listOf(new String[]{"toggle", "openApp"}).contains(string7)) {
                            throw new IllegalArgumentException("Invalid quick control");
                        } else {
                            long j2 = getLong(subMap3, "maxAttempts", 0L);
                            // maxAttempts must be from 0 to 1000 inclusive, which also makes the
                            // later int cast lossless.
                            if (0 > j2 || j2 >= 1001) {
                                throw new IllegalArgumentException("Invalid retry limit");
                            } else {
                                boolean z3 = getBoolean(subMap3, "enabled", true);
                                long j3 = getLong(subMap3, "initialDelayMs", 1000L);
                                long j4 = getLong(subMap3, "maxDelayMs", 60000L);
                                Reconnect reconnect = new Reconnect(z3, j3, j4, (int) j2);
                                // The initial delay must be at least 100 ms, and the maximum delay
                                // must lie between the initial delay and 600000 ms. The defaults,
                                // 1000 and 60000, pass; an initial delay of 500 with a maximum of
                                // 400 fails.
                                if (j3 < 100 || j4 < j3 || j4 > 600000) {
                                    throw new IllegalArgumentException("Invalid retry timing");
                                } else {
                                    String string9 = getString(subMap4, "killSwitch", "required", 128);
                                    String string10 = getString(subMap4, "onDemand", "platformDefault", 128);
                                    String string11 = getString(subMap4, "alwaysOn", "system", 128);
                                    Protection protection = new Protection(string9, string10, string11);
                                    // Each of the three policy strings must be in its own allowed
                                    // list.
                                    if (!ListFactory.listOf(new String[]{"required", "platformDefault"}).contains(string9) || !ListFactory.listOf(new String[]{"platformDefault", "enabled", "disabled"}).contains(string10) || !ListFactory.listOf(new String[]{"system", "requireEnabled"}).contains(string11)) {
                                        throw new IllegalArgumentException("Invalid protection policy");
                                    } else if (!z3 && string10.equals("enabled")) {
                                        throw new IllegalArgumentException("On Demand requires recovery");
                                    } else {
                                        long j5 = getLong(subMap5, "maxBytes", 131072L);
                                        long j6 = getLong(subMap5, "maxLines", 300L);
                                        // maxBytes must be 4096 to 131072 and maxLines 1 to 300.
                                        // The defaults sit at the upper bounds, so the int casts
                                        // cannot overflow.
                                        if (4096 <= j5 && j5 < 131073 && 1 <= j6 && j6 < 301) {
                                            boolean z4 = getBoolean(subMap5, "enabled", true);
                                            Diagnostics diagnostics = new Diagnostics((int) j5, (int) j6, z4);
                                            // Profile persistence defaults to true, and the
                                            // trailing 0 matches a fully built set of sections.
                                            return new NativeVlessOptions(notice, quickAccess, reconnect, protection, diagnostics, new ProfileOptions(getBoolean(subMap6, "persist", true)), 0);
                                        } else {
                                            throw new IllegalArgumentException("Invalid diagnostics limits");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("Invalid windowsIconPath");
                    }
                }
            }
        }
    }

    /**
     * Only a real Boolean is accepted, so the string "true" throws. An absent or null value
     * returns z.
     */
    public static final boolean getBoolean(Map map, String str, boolean z) {
        Object obj = map.get(str);
        if (obj == null) {
            return z;
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        } else {
            throw new IllegalArgumentException("Invalid ".concat(str).toString());
        }
    }

    /**
     * Any Number with a whole value is accepted: 5 and 5.0 both give 5, while 5.5 throws. NaN and
     * infinities fail the first test, and absent or null returns j.
     */
    public static final long getLong(Map map, String str, long j) {
        Object obj = map.get(str);
        if (obj == null) {
            return j;
        }
        if (obj instanceof Number) {
            Number number = (Number) obj;
            if (Math.abs(number.doubleValue()) <= Double.MAX_VALUE && number.doubleValue() == ((double) number.longValue())) {
                return number.longValue();
            }
        }
        throw new IllegalArgumentException("Invalid ".concat(str).toString());
    }

    /**
     * The name must start with a lowercase ASCII letter, followed only by lowercase letters,
     * digits or underscores. matches() tests the whole string, not a substring.
     */
    public static final void checkResourceName(String str) {
        Pattern pattern = Pattern.compile("[a-z][a-z0-9_]*");
        Preconditions.checkNotNullExpressionValue(pattern, "compile(...)");
        Preconditions.checkNotNullParameter(str, "input");
        if (!pattern.matcher(str).matches()) {
            throw new IllegalArgumentException("Invalid resource name");
        }
    }

    /**
     * An absent or null section is replaced by EmptyMaps.INSTANCE. Any non-map value throws
     * "Invalid <key> options".
     */
    public static final Map getSubMap(String str, Map map) {
        if (((null == map.get(str)) || (map.get(str) instanceof Map))) {
            Map m = (map.get(str) instanceof Map) ? (Map) map.get(str) : null;
            if (m == null) {
                m = EmptyMaps.INSTANCE;
            }
            return m;
        } else {
            throw new IllegalArgumentException(LocaleUtil.join("Invalid ", str, " options").toString());
        }
    }

    /**
     * A supplied string must be non-blank, at most i characters long, and free of characters below
     * space and of DEL (127); "VPN\n" fails on the newline. The default str2 is returned without
     * these checks, and a non-string value throws.
     */
    public static final String getString(Map map, String str, String str2, int i) {
        Object obj = map.get(str);
        if (obj instanceof String) {
            if (!StringUtils.isBlank((CharSequence) obj) && ((String) obj).length() <= i) {
                char[] charArray = ((String) obj).toCharArray();
                int length = charArray.length;
                for (int i2 = 0; i2 < length; i2++) {
                    char c = charArray[i2];
                    if ((c < ' ') || (c == 127)) {
                        throw new IllegalArgumentException("Invalid ".concat(str).toString());
                    }
                }
                return (String) obj;
            }
            throw new IllegalArgumentException("Invalid ".concat(str).toString());
        } else if (obj == null) {
            return str2;
        } else {
            throw new IllegalArgumentException("Invalid ".concat(str).toString());
        }
    }
}

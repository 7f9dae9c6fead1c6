/*
 * Packs fifteen small one-argument functions into one class, and the kind value fixed at
 * construction picks the body, so one instance can be passed wherever an EnvironmentLookup is
 * expected. Some kinds build and call others. The stream normalizer (9) calls the TLS cleaner (6),
 * which filters keys with the allowinsecure matcher (7), and the line matcher (11) gets protocol
 * names through kind 12. Kinds 4, 13, 14 and any unknown kind turn a byte into two lowercase hex
 * digits. Every failure leaves invoke unchanged through rethrow, including a ClassCastException
 * from an argument of the wrong type.
 */
package app.sequences;

import base.KeyPair;
import base.Unit;
import checks.Preconditions;
import collections.ByteArrayUtils;
import collections.MapUtils;
import app.core.RadixChecks;
import app.dispatch.LocaleUtil;
import functions.EnvironmentLookup;
import markers.Marker;
import results.Result;
import text.ConfigHolder;
import text.ConfigList;
import text.RegexUtils2;
import values.ResolvedValue;
import app.xray.ConfigJsonUtils;
import app.xray.NetworkProtocol;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-argument function whose behaviour is selected by {@link #kind}.
 */
public final class SettingsMapper implements EnvironmentLookup {
    /**
     * Chooses the branch in invoke; any value outside 0 to 14 falls to the byte-to-hex default.
     */
    public final int kind;

    /**
     * No range check is made here, so an unexpected kind only shows up when invoke runs the
     * default branch.
     */
    public SettingsMapper(int kind) {
        this.kind = kind;
    }

    /**
     * The argument is cast to the type the kind expects, so a wrong type throws
     * ClassCastException, which the catch below passes on as it is.
     */
    @Override
    public final Object invoke(Object p1) {
        try {
            switch (this.kind) {
                case 0:
                    {
                        // Kind 0 hands back a new iterator over the given sequence; a null
                        // argument fails the parameter check first.
                        ElementSequence sequence = (ElementSequence) p1;
                        Preconditions.checkNotNullParameter(sequence, "it");
                        return sequence.iterator();
                    }
                // Kind 1 is the identity: the break reaches the final return, which yields the
                // argument as given.
                case 1:
                    break;
                case 2:
                    {
                        // Kind 2 keeps the value only when it is a ResolvedValue and otherwise
                        // yields null, also through the final return.
                        Result value = (Result) p1;
                        if (value instanceof ResolvedValue) {
                            p1 = (ResolvedValue) value;
                        } else {
                            p1 = null;
                        }
                        break;
                    }
                case 3:
                    // Kind 3 ignores its argument and always yields the shared Marker instance.
                    return Marker.INSTANCE;
                case 4:
                    {
                        Byte it = (Byte) p1;
                        Object[] oA = new Object[1];
                        // Masking with 255 turns the signed byte into 0 to 255 before formatting,
                        // so -1 becomes 255 and prints as ff, and 10 prints as 0a.
                        oA[0] = Integer.valueOf(it & 255);
                        String sFormat = String.format("%02x", Arrays.copyOf(oA, oA.length));
                        return sFormat;
                    }
                case 5:
                    {
                        ConfigHolder configHolder = (ConfigHolder) p1;
                        Preconditions.checkNotNullParameter(configHolder, "it");
                        // The list is built once and cached on the holder, so later calls with the
                        // same holder reuse it; the result is the element at index 1.
                        if (configHolder.list == null) {
                            configHolder.list = new ConfigList(configHolder);
                        }
                        ConfigList configList = configHolder.list;
                        Preconditions.checkNotNull(configList);
                        return configList.get(1);
                    }
                case 6:
                    {
                        JSONObject obj = (JSONObject) p1;
                        Preconditions.checkNotNullParameter(obj, "tls");
                        // Kind 6 removes from the given TLS object, in place, every key the kind-7
                        // matcher accepts, such as allowInsecure or ALLOWINSECURE, and returns
                        // Unit.
                        Iterator<String> keys = obj.keys();
                        Preconditions.checkNotNullExpressionValue(keys, "keys(...)");
                        ElementSequence keySequence = SequenceOps.asSequence(keys);
                        SettingsMapper settingsMapper = new SettingsMapper(7);

                        // keys are collected first so they can be removed while iterating
                        Iterator it3 = SequenceOps.toList(new FilteredSequence(keySequence, settingsMapper)).iterator();
                        while (it3.hasNext()) {
                            String it2 = (String) it3.next();
                            obj.remove(it2);
                        }
                        return Unit.INSTANCE;
                    }
                case 7:
                    {
                        String key = (String) p1;
                        Preconditions.checkNotNull(key);
                        // long s and the Kelvin sign are mapped to their ASCII letters before comparing
                        String folded = RegexUtils2.replace(RegexUtils2.replace(key, '\u017f', 's'), '\u212a', 'k');
                        Locale locale = Locale.ROOT;
                        // Comparison is against the ROOT-locale lowercase form, so letter case
                        // never matters; for example AllowInſecure folds to allowinsecure and
                        // yields true.
                        return LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)").equals("allowinsecure");
                    }
                case 8:
                    {
                        String key = (String) p1;
                        Preconditions.checkNotNull(key);
                        String folded = RegexUtils2.replace(RegexUtils2.replace(key, '\u017f', 's'), '\u212a', 'k');
                        Locale locale = Locale.ROOT;
                        // Kind 8 applies the same folding and lowercasing but tests for system, so
                        // System or SYSTEM yields true.
                        return LocaleUtil.toLowerCase(locale, "ROOT", folded, locale, "toLowerCase(...)").equals("system");
                    }
                case 9:
                    {
                        JSONObject stream = (JSONObject) p1;
                        // Kind 9 rewrites a stream settings object in place and returns Unit. It
                        // renames legacy keys, lowercases one string chosen by network, and strips
                        // insecure flags from every TLS object it reaches.
                        Preconditions.checkNotNullParameter(stream, "stream");
                        // older key spellings move to the current ones unless those are already set
                        for (Map.Entry entry : (Set<Map.Entry>) MapUtils.mapOf(new KeyPair("xHTTPSettings", "xhttpSettings"), new KeyPair("httpUpgradeSettings", "httpupgradeSettings"), new KeyPair("splitHTTPSettings", "splithttpSettings")).entrySet()) {
                            String legacyKey = (String) entry.getKey();
                            String standardKey = (String) entry.getValue();

                            if (stream.has(legacyKey)) {
                                // The legacy entry is always removed, and when both spellings
                                // exist the current key keeps its value and the legacy value is
                                // dropped; for example xHTTPSettings moves to xhttpSettings only
                                // if xhttpSettings is absent.
                                Object moved = stream.remove(legacyKey);
                                if (!stream.has(standardKey)) {
                                    stream.put(standardKey, moved);
                                }
                            }
                        }

                        // The network value serves as a key: if the stream holds a string under
                        // that key, the string is replaced with its ROOT-locale lowercase form,
                        // and non-string or missing entries are left alone.
                        String str = ConfigJsonUtils.getString(stream, "network");
                        if (str != null) {
                            Object innerValue = stream.opt(str);
                            if (!(innerValue instanceof String)) {
                                innerValue = null;
                            }
                            String str2 = (String) innerValue;
                            if (str2 != null) {
                                Locale locale = Locale.ROOT;
                                String strLowerCase = LocaleUtil.toLowerCase(locale, "ROOT", str2, locale, "toLowerCase(...)");
                                stream.put(str, strLowerCase);
                            }
                        }

                        // One kind-6 instance is reused for the top-level tlssettings, the realm
                        // tlsconfig and every xdns resolver tlsconfig; each is cleaned only when
                        // present as a JSON object.
                        SettingsMapper tlsNormalizer = new SettingsMapper(6);
                        Object tls = ConfigJsonUtils.getValue(stream, "tlssettings");
                        if (!(tls instanceof JSONObject)) {
                            tls = null;
                        }
                        JSONObject tlsObject = (JSONObject) tls;
                        if (tlsObject != null) {
                            tlsNormalizer.invoke(tlsObject);
                        }

                        // Entries without a settings object are skipped. The type is compared
                        // after ROOT-locale lowercasing, so Realm and REALM both take the realm
                        // branch, while a missing or non-string type matches neither.
                        List outbounds = ConfigJsonUtils.getObjectList(stream);
                        Iterator it3 = outbounds.iterator();
                        while (it3.hasNext()) {
                            JSONObject obj = (JSONObject) it3.next();
                            Object settings = ConfigJsonUtils.getValue(obj, "settings");
                            if (!(settings instanceof JSONObject)) {
                                settings = null;
                            }
                            JSONObject settingsObject = (JSONObject) settings;
                            if (settingsObject == null) {
                                continue;
                            } else {
                                Object type = ConfigJsonUtils.getValue(obj, "type");
                                String protocol = type instanceof String ? (String) type : null;
                                String str2;
                                if (protocol != null) {
                                    Locale locale = Locale.ROOT;
                                    str2 = LocaleUtil.toLowerCase(locale, "ROOT", protocol, locale, "toLowerCase(...)");
                                } else {
                                    str2 = null;
                                }
                                if (Preconditions.areEqual(str2, "realm")) {
                                    Object tlsConfig = ConfigJsonUtils.getValue(settingsObject, "tlsconfig");
                                    if (!(tlsConfig instanceof JSONObject)) {
                                        tlsConfig = null;
                                    }
                                    JSONObject tlsConfigObject = (JSONObject) tlsConfig;
                                    if (tlsConfigObject != null) {
                                        tlsNormalizer.invoke(tlsConfigObject);
                                    }
                                } else if (Preconditions.areEqual(str2, "xdns")) {
                                    Object resolvers = ConfigJsonUtils.getValue(settingsObject, "resolvers");
                                    if (!(resolvers instanceof JSONArray)) {
                                        resolvers = null;
                                    }
                                    JSONArray resolversArray = (JSONArray) resolvers;
                                    // A missing resolvers array skips to the next entry; inside
                                    // the array, optJSONObject returns null for elements that are
                                    // not objects, so those are passed over.
                                    if (resolversArray == null) {
                                        continue;
                                    } else {
                                        int size = resolversArray.length();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject resolverObj = resolversArray.optJSONObject(i);
                                            if (resolverObj != null) {
                                                Object resolverTls = ConfigJsonUtils.getValue(resolverObj, "tlsconfig");
                                                if (!(resolverTls instanceof JSONObject)) {
                                                    resolverTls = null;
                                                }
                                                JSONObject resolverTlsObject = (JSONObject) resolverTls;
                                                if (resolverTlsObject != null) {
                                                    tlsNormalizer.invoke(resolverTlsObject);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return Unit.INSTANCE;
                    }
                case 10:
                    {
                        JSONObject stream2 = (JSONObject) p1;
                        Preconditions.checkNotNullParameter(stream2, "stream");

                        // Kind 10 only checks and changes nothing: it throws
                        // IllegalArgumentException at the first entry whose type isSameString
                        // reports as xicmp, and otherwise returns Unit.
                        List outbounds2 = ConfigJsonUtils.getObjectList(stream2);
                        Iterator it6 = outbounds2.iterator();
                        while (it6.hasNext()) {
                            Object type2 = ConfigJsonUtils.getValue((JSONObject) it6.next(), "type");
                            if (!(type2 instanceof String)) {
                                type2 = null;
                            }
                            String t = (String) type2;
                            if (RegexUtils2.isSameString(t, "xicmp")) {
                                throw new IllegalArgumentException("xicmp is unavailable in protected VPN mode");
                            }
                        }
                        return Unit.INSTANCE;
                    }
                case 11:
                    {
                        String line = (String) p1;
                        Preconditions.checkNotNullParameter(line, "line");

                        // Kind 11 builds the alternation from the NetworkProtocol constant names,
                        // via kind 12, on every call, and then requires the whole line to match. A
                        // name may stand alone or be followed by a space, value=, an optional
                        // minus and at least one digit; for a constant named X, X and X value=-3
                        // match but X value= does not.
                        String regexString = "(?:" + ByteArrayUtils.joinToString(NetworkProtocol.values(), "|", new SettingsMapper(12), 30) + ")(?: value=-?[0-9]+)?";

                        Preconditions.checkNotNullParameter(regexString, "pattern");
                        Pattern patternCompile = Pattern.compile(regexString);
                        Preconditions.checkNotNullExpressionValue(patternCompile, "compile(...)");
                        Object objInvoke = Boolean.valueOf(patternCompile.matcher(line).matches());
                        return objInvoke;
                    }
                case 12:
                    {
                        NetworkProtocol it7 = (NetworkProtocol) p1;
                        Preconditions.checkNotNullParameter(it7, "it");
                        // Kind 12 yields the constant's declared name, which kind 11 puts into its
                        // pattern.
                        return it7.name();
                    }
                case 13:
                    {
                        Byte it13 = (Byte) p1;
                        Object[] oA2 = new Object[1];
                        oA2[0] = it13;
                        // Kinds 13 and 14 format the Byte itself; under %x the formatter adds 256
                        // to a negative byte, so the output matches kind 4, with -1 giving ff.
                        String sFormat2 = String.format("%02x", Arrays.copyOf(oA2, oA2.length));
                        return sFormat2;
                    }
                case 14:
                    {
                        Byte it13 = (Byte) p1;
                        Object[] oA3 = new Object[1];
                        oA3[0] = it13;
                        String sFormat3 = String.format("%02x", Arrays.copyOf(oA3, oA3.length));
                        return sFormat3;
                    }
                default:
                    {
                        // unsigned byte as two lowercase hex digits
                        int unsigned = ((Byte) p1).byteValue() & 0xff;
                        // With the value in 0 to 255, base-16 output has at most two digits; a
                        // one-digit result is left-padded, so byte 10 gives a and then 0a.
                        RadixChecks.checkRadix(16);
                        String hex = Integer.toString(unsigned, 16);
                        Preconditions.checkNotNullExpressionValue(hex, "toString(...)");
                        CharSequence padded;
                        if (hex.length() >= 2) {
                            padded = hex.subSequence(0, hex.length());
                        } else {
                            StringBuilder builder = new StringBuilder(2);
                            int missing = 2 - hex.length();
                            for (int i = 0; i < missing; i++) {
                                builder.append('0');
                            }
                            builder.append((CharSequence) hex);
                            padded = builder;
                        }
                        return padded.toString();
                    }
            }
            // Only kinds 1 and 2 reach this line, which returns the argument, possibly replaced.
            return p1;
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, leaves as it is without being wrapped.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw, and the method never
        // returns.
        throw (T) thrown;
    }
}

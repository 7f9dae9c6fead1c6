/*
 * Config helpers for the service and the delay probe: case-folded field lookup, outbound binding,
 * the temporary delay config, the core check, state broadcasts and event records.
 */
package app.xray;

import android.content.Context;

import app.core.EnvSetup;
import app.result.KeyPair;
import app.sequences.SettingsMapper;
import app.socks.SocksAuth;
import app.status.ConnectionState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import startup.ManagedInboundResult;

public final class ConfigJsonUtils {
    public static final ConfigJsonUtils INSTANCE = new ConfigJsonUtils();

    /** The key of obj that matches name after folding, or null; two matching keys are rejected. */
    public static String getString(JSONObject obj, String name) {
        String folded = RoutingUtil.normalize(name);
        String match = null;
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (RoutingUtil.normalize(key).equals(folded)) {
                if (match != null) {
                    throw new IllegalArgumentException("Conflicting configuration fields");
                }
                match = key;
            }
        }
        return match;
    }

    public static Object getValue(JSONObject obj, String name) {
        String key = getString(obj, name);
        return key == null ? null : obj.opt(key);
    }

    /** The object entries of stream.finalmask.udp. */
    public static List<JSONObject> getObjectList(JSONObject stream) {
        ArrayList<JSONObject> masks = new ArrayList<>();
        Object finalMask = getValue(stream, "finalmask");
        Object udp = finalMask instanceof JSONObject ? getValue((JSONObject) finalMask, "udp") : null;
        if (udp instanceof JSONArray) {
            JSONArray array = (JSONArray) udp;
            for (int i = 0; i < array.length(); i++) {
                JSONObject mask = array.optJSONObject(i);
                if (mask != null) {
                    masks.add(mask);
                }
            }
        }
        return masks;
    }

    public static void publishState(Context context, ConnectionState state, long duration, long[] speeds) {
        new StateBroadcaster(new Ref.BooleanRef(), state, context, duration, speeds != null ? speeds : new long[4]).invoke();
    }

    public static void markPhase(Context context, NetworkProtocol event) {
        ProcessSupport.INSTANCE.recordEvent(context.getFilesDir(), event, null, null);
    }

    /**
     * Binds every outbound for the core: "env:" server addresses through getenv, stream settings
     * normalized (SettingsMapper 9) and, for a VPN session, refused with xicmp (SettingsMapper 10),
     * and relative certificate paths resolved against directory. report, when given, hears of each.
     */
    public static void bindOutbounds(JSONObject root, File directory, Function1 getenv, ManagedInboundResult report, boolean vpn) throws JSONException {
        JSONArray outbounds = root.optJSONArray("outbounds");
        if (outbounds == null) {
            return;
        }
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.optJSONObject(i);
            if (outbound == null) {
                continue;
            }
            JSONObject settings = outbound.optJSONObject("settings");
            for (String section : new String[]{"vnext", "servers"}) {
                JSONArray servers = settings != null ? settings.optJSONArray(section) : null;
                for (int j = 0; servers != null && j < servers.length(); j++) {
                    JSONObject server = servers.optJSONObject(j);
                    Object address = server != null ? server.opt("address") : null;
                    if (address instanceof String) {
                        server.put("address", XrayConfigs.INSTANCE.resolveEnvValue((String) address, getenv, new BoundNotifier(report, 0)));
                    }
                }
            }
            JSONObject stream = outbound.optJSONObject("streamSettings");
            if (stream != null) {
                new SettingsMapper(9).invoke(stream);
                if (vpn) {
                    new SettingsMapper(10).invoke(stream);
                }
                XrayConfigs.INSTANCE.resolveCertificateFiles(directory, new BoundNotifier(report, 8), stream);
            }
        }
    }

    /**
     * The server config, its outbounds bound as for a start (env: addresses from this process's
     * environment, with environment as the core's asset directory when given; certificate paths
     * against directory), with its inbounds replaced by one password SOCKS inbound on
     * 127.0.0.1:port and without api/metrics listeners; second is the SOCKS port to probe.
     */
    public final KeyPair buildConfig(String configJson, int port, File directory, SocksAuth socksAuth, String environment) throws JSONException {
        JSONObject config = new JSONObject(configJson);
        XrayConfigs.INSTANCE.canonicalizeNativeConfig(config);
        Map<String, String> env = new HashMap<>(System.getenv());
        if (environment != null && !environment.isEmpty()) {
            EnvSetup.apply(null, env, environment);
        }
        bindOutbounds(config, directory, (Function1<String, String>) env::get, null, false);
        JSONObject account = new JSONObject().put("user", socksAuth.user).put("pass", socksAuth.password);
        JSONObject settings = new JSONObject().put("auth", "password").put("accounts", new JSONArray().put(account)).put("udp", false);
        JSONObject inbound = new JSONObject().put("tag", "delay-socks").put("protocol", "socks")
                .put("listen", "127.0.0.1").put("port", port).put("settings", settings);
        config.put("inbounds", new JSONArray().put(inbound));
        for (String section : new String[]{"api", "metrics"}) {
            String key = getString(config, section);
            if (key != null) {
                config.remove(key);
            }
        }
        return new KeyPair(config, port);
    }

    /**
     * Runs the core's config test (libxray run -test) on json; with capabilityRequired the reply
     * must also be a passed "check" stage with the capability set.
     */
    public static boolean checkConfig(Context context, String json, boolean capabilityRequired, String assets) throws IOException {
        NativeRuntimeConfig runtime = new NativeRuntimeConfig(json.getBytes(StandardCharsets.UTF_8), null);
        PrivateRuntime files = runtime.createFiles(context.getNoBackupFilesDir(), "validate");
        try {
            Process process = (Process) new ProcessStarter(context, runtime, assets, new BackgroundTask(3, null), 2).invoke(files);
            byte[] output = ProcessSupport.readProcessOutput(process, 1L, 0, null, 14);
            return output != null && (!capabilityRequired || XrayConfigs.INSTANCE.isStageSuccess(output, "check", true));
        } finally {
            files.close();
        }
    }
}

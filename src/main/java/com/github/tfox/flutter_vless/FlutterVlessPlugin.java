/*
 * The plug-in class the Flutter engine calls: turns method calls into commands for XrayVPNService
 * and answers each through its ResultCallback. A start's options are checked and stored with a fresh
 * revision before the command goes out; eventLog answers with the events-log tail that the
 * diagnostics policy allows.
 */
package com.github.tfox.flutter_vless;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.channel.MethodCall;
import app.core.OptionsCodec;
import app.core.VpnOptionsParser;
import app.delay.DelayMeasurementTask;
import app.model.ServiceProfile;
import app.proxy.NativeVlessOptions;
import app.proxy.OptionsFileStore;
import app.proxy.VpnCommand;
import app.status.ConnectionStateHolder;
import app.vpn.DelayedResultReceiver;
import app.vpn.TimeoutTask;
import app.vpn.VpnResultReceiver;
import app.vpn.VpnStatusReceiver;
import app.xray.LogFileTask;

import channel.ResultCallback;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import kotlin.text.StringsKt;

import java.util.Map;
import java.util.UUID;

import json.JsonCodec;

import kotlin.Unit;
import runtime.DeliveryState;

public final class FlutterVlessPlugin {
    /**
     * Main-thread handler. The result receivers and the timeout tasks of each call post onto it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;

    /**
     * The host activity calls attach and detach; they set and clear ConnectionStateHolder.active.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        ConnectionStateHolder.active = true;
    }

    public void detach() {
        this.activity = null;
        ConnectionStateHolder.active = false;
    }

    /**
     * Each case either answers and returns at once, or fills the intent for XrayVPNService. In the
     * second case the intent goes out through startForegroundService at the end of the method.
     */
    public void onMethodCall(MethodCall call, ResultCallback result) {
        Intent intent = new Intent(activity, XrayVPNService.class);
        // One DeliveryState per call is shared by the receiver and the TimeoutTask that answer
        // that call.
        DeliveryState state = new DeliveryState();
        switch (call.method) {
            case "start": {
                Number port = (Number) call.argument("socksPort");
                // A missing socksPort becomes 0. The service replaces the port for a VPN session
                // and checks the range only for proxy-only.
                ServiceProfile profile = new ServiceProfile((String) call.argument("remark"), (String) call.argument("config"), port == null ? 0 : port.intValue());
                Object options = call.argument("options");
                // Options are parsed, checked against the running SDK and stored before any
                // command reaches the service. Bad options therefore never start a session.
                if (options != null) {
                    try {
                        NativeVlessOptions parsed = VpnOptionsParser.parseOptions((Map) options);
                        parsed.checkSdkSupport(Build.VERSION.SDK_INT);
                        OptionsFileStore store = new OptionsFileStore(activity);
                        store.withFileLock(() -> {
                            // The revision is a random UUID with its four hyphens removed. It is
                            // 32 hex characters, written together with the options while the file
                            // lock is held.
                            store.writeOptions(OptionsCodec.encode(parsed, StringsKt.replace(UUID.randomUUID().toString(), "-", "", false)));
                            return Unit.INSTANCE;
                        });
                    } catch (IllegalArgumentException | ClassCastException invalid) {
                        // A wrong value or a wrong type inside the options map answers
                        // INVALID_OPTIONS, and the service is not started.
                        result.onError("INVALID_OPTIONS", invalid.getMessage(), null);
                        return;
                    }
                }
                // The raw options map travels as JSON text. startVpn decodes and parses it again
                // on the service side.
                profile.options = options == null ? null : new JsonCodec().encode(options);
                // Only a Boolean true counts for proxyOnly; a missing value or a value of any
                // other type means a VPN session. The start receiver goes under "start_receiver",
                // not under EXTRA_RECEIVER.
                intent.putExtra(XrayVPNService.EXTRA_COMMAND, VpnCommand.START).putExtra("V2RAY_CONFIG", profile)
                        .putExtra("PROXY_ONLY", Boolean.TRUE.equals(call.argument("proxyOnly")))
                        .putExtra("start_receiver", new VpnResultReceiver(result, handler, 0));
                break;
            }
            case "stop":
                intent.putExtra(XrayVPNService.EXTRA_COMMAND, VpnCommand.STOP).putExtra(XrayVPNService.EXTRA_RECEIVER, new VpnResultReceiver(result, handler, 1));
                break;
            case "connectedDelay": {
                TimeoutTask timeout = new TimeoutTask(state, result, 1);
                intent.setAction(XrayVPNService.ACTION_DELAY).putExtra(XrayVPNService.EXTRA_URL, (String) call.argument("url"))
                        .putExtra(XrayVPNService.EXTRA_RECEIVER, new DelayedResultReceiver(handler, state, timeout, result));
                // If the service does not answer the delay request within 10 seconds, the timeout
                // task answers instead through the shared state.
                handler.postDelayed(timeout, 10000L);
                break;
            }
            case "serverDelay":
                // serverDelay is measured on a thread of its own from the given config, without
                // the service.
                new Thread(new DelayMeasurementTask(activity, call.argument("config"), call.argument("url"), null, null, result, 2)).start();
                return;
            case "status":
                intent.setAction(XrayVPNService.ACTION_STATUS).putExtra(XrayVPNService.EXTRA_RECEIVER, new VpnStatusReceiver(handler, state, result));
                // Status gets a 2-second timeout, because the service answers it straight from
                // onStartCommand.
                handler.postDelayed(new TimeoutTask(state, result, 0), 2000L);
                break;
            case "eventLog":
                // Reads the events-log tail on the calling thread and answers at once.
                result.onResult(new LogFileTask(activity.getFilesDir(), 0).invoke());
                return;
            default:
                // An unknown method answers UNIMPLEMENTED with the method name as the message.
                result.onError("UNIMPLEMENTED", call.method, null);
                return;
        }
        activity.startForegroundService(intent);
    }
}

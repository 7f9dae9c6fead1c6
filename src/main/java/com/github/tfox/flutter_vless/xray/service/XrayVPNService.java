/*
 * The VPN service. It runs the Xray core as a child process, routes a TUN interface through it,
 * checks readiness over the core's local SOCKS inbound, watches the session every second and
 * publishes the state by broadcast. Commands arrive as intents and run one at a time on scheduler;
 * every generation and session check of the tasks relies on that.
 */
package com.github.tfox.flutter_vless.xray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.util.Log;

import app.core.EnvSetup;
import app.core.InboundConfigParser;
import app.core.VpnOptionsParser;
import app.model.ServiceProfile;
import app.proxy.BoundEvent;
import app.proxy.CachedValue;
import app.proxy.EncryptedProfileStore;
import app.proxy.ManagedResource;
import app.proxy.NativeVlessOptions;
import app.proxy.Notice;
import app.proxy.OptionsFileStore;
import app.proxy.PendingActionState;
import app.proxy.ProbeTask;
import app.proxy.ProcessCandidateCheck;
import app.proxy.ProcessPublisher;
import app.proxy.ProfileKind;
import app.proxy.QuickAccessAction;
import app.proxy.Reconnect;
import app.proxy.RoutingPreparation;
import app.proxy.RunState;
import app.proxy.ServiceActionTask;
import app.proxy.ServiceCallback;
import app.proxy.ServiceQueue;
import app.proxy.ServiceTask;
import app.proxy.SessionStarter;
import app.proxy.SocketProtector;
import app.proxy.SocketResponder;
import app.proxy.StartServiceTask;
import app.proxy.StopSelfTask;
import app.proxy.StopServiceTask;
import app.proxy.VpnCommand;
import app.proxy.VpnCompat;
import app.proxy.XrayTask;
import app.routing.Settings;
import app.socks.SocksAuth;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import app.worker.ProcessHolder;
import app.xray.BackgroundTask;
import app.xray.ConfigJsonUtils;
import app.xray.DeadlineSocketGuard;
import app.xray.NativeRuntimeConfig;
import app.xray.NetworkProtocol;
import app.xray.PreparedConfig;
import app.xray.PrivateRuntime;
import app.xray.ProcessMonitor;
import app.xray.ProcessStarter;
import app.xray.ProcessSupport;
import app.xray.ReadinessException;
import app.xray.StartupStage;
import app.xray.XrayConfigs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import json.JsonCodec;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref;
import org.json.JSONArray;
import org.json.JSONObject;

import startup.ManagedInboundResult;

import state.StartMode;

public final class XrayVPNService extends VpnService {

    /** A VpnCommand: START (profile under "V2RAY_CONFIG", "PROXY_ONLY"), STOP, or OPEN (the app). */
    public static final String EXTRA_COMMAND = "COMMAND";
    /**
     * Sent by the notification's disconnect button, built in buildNotification.
     */
    public static final String ACTION_DISCONNECT = "com.github.tfox.flutter_vless.action.DISCONNECT";
    public static final String ACTION_DELAY = "com.github.tfox.flutter_vless.action.DELAY";
    /**
     * Answered at once with the always-on and lockdown flags, without touching any session.
     */
    public static final String ACTION_STATUS = "com.github.tfox.flutter_vless.action.STATUS";
    /**
     * Sent by the quick settings tile with the five EXTRA_QUICK_ extras below.
     */
    public static final String ACTION_QUICK_ACCESS = "com.github.tfox.flutter_vless.action.QUICK_ACCESS";
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_QUICK_REVISION = "quick_revision";
    public static final String EXTRA_QUICK_ACTION = "quick_action";
    public static final String EXTRA_QUICK_OPERATION = "quick_operation";
    public static final String EXTRA_QUICK_SESSION = "quick_session";
    public static final String EXTRA_QUICK_PROFILE = "quick_profile";
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "flutter_vless_vpn";
    /**
     * Tag of the password-protected loopback SOCKS inbound that startVpn adds for VPN sessions.
     */
    public static final String MANAGED_INBOUND_TAG = "flutter-vless-managed";

    /** Id of the session the service last reported connected, 0 when none; read by the tile. */
    public static volatile long connectedSessionId;

    /**
     * Each command that replaces earlier ones takes a new value here. Tasks carry the value they
     * were posted with, and startVpn gives up when it no longer matches.
     */
    public final AtomicLong generation = new AtomicLong();
    /**
     * Set when a start is posted. handleFailure does not call stopSelf while it is set.
     */
    public volatile boolean starting;
    public final RunState runState = new RunState();
    public volatile ParcelFileDescriptor tunInterface;
    public volatile File tunSocketFile;
    public volatile Closeable tunnel;
    public EncryptedProfileStore profiles;
    public volatile ServiceProfile activeProfile;
    public volatile ServiceProfile configuredProfile;
    public volatile SocksAuth socksAuth;
    public volatile NativeVlessOptions nativeOptions;
    /**
     * Passed to every recordEvent call; it starts from ProcessSupport.lastNanos.
     */
    public volatile long logOffset = ProcessSupport.lastNanos;
    public volatile JSONObject config;
    public volatile List xrayTasks;
    public volatile RoutingPreparation routingPreparation;
    /**
     * Pair of the accepted session id and a Closeable. handleFailure compares the id; stopCore
     * closes the Closeable.
     */
    public volatile Pair acceptedSession;
    public ServiceQueue scheduler;
    /**
     * Points to the same queue as scheduler.
     */
    public ServiceQueue exitQueue;
    /**
     * The pending quick-access start and its claimed flag. Both change only under this object's
     * monitor, in onQuickAccess, claimQuickAccess and releaseQuickAccess.
     */
    public volatile CachedValue pendingQuickAction;
    public volatile boolean quickActionStarting;
    public final PendingActionState actionState = new PendingActionState();
    public volatile Process workerProcess;
    public volatile long connectedAtNanos;

    /** What startWorker launches: prepared by startVpn, or the live session's for a restart. */
    private Launch launch;
    /**
     * Launch of the running session. handleFailure copies it back into launch to restart the
     * worker with the same TUN and responder.
     */
    private Launch liveLaunch;
    private SocketProtector protector;
    private SocketResponder responder;
    private PrivateRuntime runtimeFiles;
    private Thread monitorThread;
    private volatile NetworkWatch networkWatch;
    /**
     * Delayed restarts. The list is not synchronized, so it is touched only from scheduler tasks.
     */
    private final List<ScheduledFuture> timeouts = new ArrayList<>();

    /**
     * The resources one worker start needs. In a proxy-only session tun and responder are null.
     */
    private static final class Launch {
        final ManagedResource resource;
        final ParcelFileDescriptor tun;
        final SocketResponder responder;
        final boolean proxyOnly;

        Launch(ManagedResource resource, ParcelFileDescriptor tun, SocketResponder responder, boolean proxyOnly) {
            this.resource = resource;
            this.tun = tun;
            this.responder = responder;
            this.proxyOnly = proxyOnly;
        }
    }

    /** Posts RECOVERING for its session when the device's default network changes to another one. */
    private final class NetworkWatch extends ConnectivityManager.NetworkCallback {
        final long sessionId;
        Network current;

        NetworkWatch(long sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void onAvailable(Network network) {
            // The first callback only records the network. A later callback with a different
            // network posts the task for this session; the same network again does nothing.
            if (current != null && !current.equals(network)) {
                scheduler.post(new ServiceTask(XrayVPNService.this, sessionId, 2));
            }
            current = network;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        profiles = new EncryptedProfileStore(this, ProfileKind.SESSION);
        scheduler = new ServiceQueue("flutter-vless-service");
        // Exit tasks share the single scheduler thread, so they stay ordered with starts and
        // stops.
        exitQueue = scheduler;
        scheduler.post(new ServiceActionTask(this, 0));
        scheduler.post(new BackgroundTask(4, this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every command promotes the service to the foreground first. Callers use
        // startForegroundService, which requires this shortly after the start.
        VpnCompat.showForeground(this, buildNotification());
        String action = intent != null ? intent.getAction() : null;
        // The intent is null when the system restarts this sticky service. That case falls through
        // to postStart with a null intent.
        Object command = intent != null ? intent.getSerializableExtra(EXTRA_COMMAND) : null;
        ResultReceiver receiver = intent != null ? intent.getParcelableExtra(EXTRA_RECEIVER) : null;
        if (command instanceof VpnCommand) {
            // One mapped case posts a start, one stops, and every other command opens the app and
            // releases its start id.
            switch (BoundEvent.$SwitchMap$app$proxy$VpnCommand[((VpnCommand) command).ordinal()]) {
                case 2:
                    postStart(intent, StartMode.START_SERVICE, startId);
                    break;
                case 3:
                    // With always-on or lockdown active, a stop is refused. The receiver gets
                    // result code 1 and only this start id is released.
                    if (isAlwaysOn() || isLockdownEnabled()) {
                        if (receiver != null) {
                            receiver.send(1, new Bundle());
                        }
                        scheduler.post(new StopSelfTask(this, startId));
                    } else {
                        // A new generation makes queued starts stale before the stop runs.
                        long gen = generation.incrementAndGet();
                        scheduler.post(new StopServiceTask(false, this, 0L, receiver, gen, startId));
                    }
                    break;
                default:
                    openApp();
                    scheduler.post(new StopSelfTask(this, startId));
                    break;
            }
            return START_STICKY;
        }
        // A null action, or the system's VpnService interface action, starts without a start mode.
        if (action == null || VpnService.SERVICE_INTERFACE.equals(action)) {
            postStart(intent, null, startId);
            return START_STICKY;
        }
        switch (action) {
            case ACTION_DISCONNECT:
                // The generation is bumped before the disconnect is queued, so starts already in
                // the queue see a stale generation and stop.
                generation.incrementAndGet();
                scheduler.post(new ServiceActionTask(this, 5));
                break;
            case ACTION_DELAY:
                // The delay is measured on the scheduler, and then this start id is released.
                scheduler.post(new XrayTask(this, receiver, intent.getStringExtra(EXTRA_URL), 0));
                scheduler.post(new StopSelfTask(this, startId));
                break;
            case ACTION_STATUS:
                if (receiver != null) {
                    Bundle status = new Bundle();
                    status.putBoolean("alwaysOn", isAlwaysOn());
                    status.putBoolean("lockdown", isLockdownEnabled());
                    // Answered on the calling thread with result code 0, before any queued task
                    // runs.
                    receiver.send(0, status);
                }
                scheduler.post(new StopSelfTask(this, startId));
                break;
            case ACTION_QUICK_ACCESS:
                onQuickAccess(intent, startId);
                break;
            default:
                // Unknown actions only release their start id.
                scheduler.post(new StopSelfTask(this, startId));
                break;
        }
        return START_STICKY;
    }

    private void postStart(Intent intent, StartMode mode, int startId) {
        // Each start takes its own generation, so only the newest queued start can still match in
        // startVpn.
        long gen = generation.incrementAndGet();
        starting = true;
        scheduler.post(new StartServiceTask(intent, false, this, mode, false, null, gen, startId));
    }

    private void onQuickAccess(Intent intent, int startId) {
        QuickAccessAction action;
        try {
            // valueOf throws for a null or unknown operation name. The catch turns that into a
            // null action.
            action = new QuickAccessAction(intent.getStringExtra(EXTRA_QUICK_REVISION), intent.getStringExtra(EXTRA_QUICK_ACTION),
                    VpnCommand.valueOf(intent.getStringExtra(EXTRA_QUICK_OPERATION)), intent.getLongExtra(EXTRA_QUICK_SESSION, 0L),
                    intent.getStringExtra(EXTRA_QUICK_PROFILE));
        } catch (RuntimeException invalid) {
            action = null;
        }
        // An unreadable or invalid quick action only releases its start id.
        if (action == null || !action.isValid()) {
            scheduler.post(new StopSelfTask(this, startId));
            return;
        }
        long gen = generation.incrementAndGet();
        switch (action.operation) {
            case START: {
                // The CachedValue stores this generation as ttl. claimQuickAccess later compares
                // ttl with the live generation.
                CachedValue cv = new CachedValue(gen, action);
                synchronized (this) {
                    pendingQuickAction = cv;
                    // A new pending start replaces any earlier one and clears the claim, so the
                    // earlier one can no longer be claimed.
                    quickActionStarting = false;
                }
                starting = true;
                scheduler.post(new StartServiceTask(intent, true, this, StartMode.STORED_PROFILE, false, cv, gen, startId));
                break;
            }
            case STOP:
                // The stop carries the session id the tile read from connectedSessionId.
                scheduler.post(new StopServiceTask(true, this, action.session, null, gen, startId));
                break;
            default: {
                openApp();
                scheduler.post(new StopSelfTask(this, startId));
                break;
            }
        }
    }

    private void openApp() {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onRevoke() {
        generation.incrementAndGet();
        scheduler.post(new ServiceActionTask(this, 5));
    }

    @Override
    public void onDestroy() {
        generation.incrementAndGet();
        scheduler.post(new ServiceActionTask(this, 6));
        scheduler.executor.shutdown();
        super.onDestroy();
    }

    /**
     * A null process reference counts as current once the session itself is active.
     */
    public static boolean isCurrent(XrayVPNService service, long sessionId, Ref.ObjectRef processRef) {
        if (!service.actionState.isActiveFor(sessionId)) {
            return false;
        }
        Process process = (Process) processRef.element;
        return process == null || (Boolean) new ProcessCandidateCheck(sessionId, service, process).invoke();
    }

    /**
     * At most one claimant wins, and only while no later command has bumped the generation. For
     * example, a tile start posted at generation 5 cannot be claimed after a stop moves the
     * generation to 6.
     */
    public synchronized boolean claimQuickAccess(CachedValue cv) {
        if (pendingQuickAction != cv || generation.get() != cv.ttl || quickActionStarting) {
            return false;
        }
        quickActionStarting = true;
        return true;
    }

    /**
     * Clears the pending action only if it is still this one, so a newer pending start survives.
     */
    public synchronized void releaseQuickAccess(CachedValue cv) {
        if (pendingQuickAction == cv) {
            pendingQuickAction = null;
            quickActionStarting = false;
        }
    }

    /**
     * Prepares a session from cfg on the scheduler: options, config, SOCKS credentials, routing
     * metadata, the core check, the readiness responder and the TUN interface, then hands them to
     * SessionStarter. Returns whether the session started; report records how far it got.
     */
    public boolean startVpn(ServiceProfile cfg, boolean fromStartCommand, long gen, boolean skipProfileSharingCheck, ManagedInboundResult report) throws Exception {
        // A start that a later command replaced returns false before it touches any state.
        if (gen != generation.get()) {
            return false;
        }
        CachedValue cv = pendingQuickAction;
        // The quick action takes part only if it was claimed for this same generation.
        if (cv == null || cv.ttl != gen || !quickActionStarting) {
            cv = null;
        }
        // Options sent with the profile take precedence. Without them, the options stored on disk
        // are used.
        NativeVlessOptions options = cfg.options == null ? new OptionsFileStore(this).loadOptions().options
                : VpnOptionsParser.parseOptions((Map) new JsonCodec().decode(Map.class, cfg.options));
        options.checkSdkSupport(Build.VERSION.SDK_INT);
        // The copy is taken before socksPort is replaced below, so configured keeps the port the
        // caller asked for.
        ServiceProfile configured = cfg.copy();

        XrayConfigs xray = XrayConfigs.INSTANCE;
        JSONObject root = new JSONObject(cfg.config);
        xray.canonicalizeNativeConfig(root);
        // The last argument is true only for a VPN session.
        ConfigJsonUtils.bindOutbounds(root, getFilesDir(), (Function1) new ServiceCallback(this, 0), report, !cfg.proxyOnly);
        String sourceJson = root.toString();
        // The geo data check runs only when the config has a geo section.
        if (xray.geoDatSection(sourceJson) != null) {
            xray.checkGeoDatUpdater(getFilesDir(), sourceJson);
        }

        SocksAuth auth;
        int managedIndex = -1;
        if (cfg.proxyOnly) {
            if (cfg.socksPort < 1 || cfg.socksPort > 65535) {
                throw new IllegalArgumentException("Invalid SOCKS port");
            }
            // For proxy-only, the credentials come from the config's own SOCKS inbound on the
            // requested port.
            auth = xray.findSocksCredentials(root, cfg.socksPort);
        } else {
            SecureRandom random = new SecureRandom();
            // VPN sessions get fresh random credentials from SecureRandom, so only the service can
            // use the managed inbound.
            auth = new SocksAuth(2, XrayConfigs.randomToken(random), XrayConfigs.randomToken(random));
            cfg.socksPort = freeLoopbackPort(root);
            JSONArray inbounds = root.optJSONArray("inbounds");
            if (inbounds == null) {
                inbounds = new JSONArray();
                root.put("inbounds", inbounds);
            }
            // The managed inbound goes at the end of the array. For example, with two existing
            // inbounds managedIndex is 2.
            managedIndex = inbounds.length();
            JSONObject account = new JSONObject().put("user", auth.user).put("pass", auth.password);
            // The inbound listens only on loopback, requires a password and allows UDP.
            inbounds.put(new JSONObject().put("tag", MANAGED_INBOUND_TAG).put("protocol", "socks").put("listen", "127.0.0.1")
                    .put("port", cfg.socksPort).put("settings", new JSONObject().put("auth", "password")
                            .put("accounts", new JSONArray().put(account)).put("udp", true)));
        }
        String json = root.toString();

        NativeRuntimeConfig runtime;
        RoutingPreparation preparation = null;
        ArrayList guardRules = new ArrayList();
        if (cfg.proxyOnly) {
            // Proxy-only sessions have no routing metadata and no guard rules.
            runtime = new NativeRuntimeConfig(json.getBytes(StandardCharsets.UTF_8), null);
        } else {
            Settings routing = new Settings(null, null);
            // Builds the final config and routing metadata around the managed inbound and fills
            // guardRules.
            app.inbound.ManagedInboundResult spec = InboundConfigParser.buildManagedInboundResult(json.getBytes(StandardCharsets.UTF_8),
                    managedIndex, MANAGED_INBOUND_TAG, auth.user, routing, null, guardRules);
            runtime = new NativeRuntimeConfig(spec.configBytes, spec.metadataBytes);
            preparation = new RoutingPreparation(routing, managedIndex, MANAGED_INBOUND_TAG, null, guardRules);
        }
        // The core check runs before any TUN or responder exists, so a rejected config leaves
        // nothing open.
        checkCore(runtime, report);

        ArrayList endpoints = new ArrayList();
        for (JSONObject stream : xray.xdriveStreams(root)) {
            endpoints.addAll(xray.xdriveEndpoints(stream));
        }
        Ref.ObjectRef xrayTaskRef = new Ref.ObjectRef();
        // The xdrive endpoints and the routing preparation go to SessionStarter through these
        // references.
        xrayTaskRef.element = endpoints;
        Ref.ObjectRef tunnelTaskRef = new Ref.ObjectRef();
        tunnelTaskRef.element = preparation;

        SocketResponder newResponder = null;
        ParcelFileDescriptor newTun = null;
        // Once launch owns the TUN and the responder, this flag stops the finally block from
        // closing them, even if SessionStarter throws.
        boolean handedOff = false;
        try {
            // A null responder means no TUN is established; the session then runs without an
            // interface.
            newResponder = (SocketResponder) new XrayTask(cfg, this, root).invoke();
            if (newResponder != null) {
                // One /32 address and a default IPv4 route send all IPv4 traffic into the
                // interface, with an MTU of 1500.
                Builder builder = new Builder().setSession(cfg.remark != null ? cfg.remark : "VPN").setMtu(1500)
                        .addAddress(newResponder.address, 32).addRoute("0.0.0.0", 0);
                VpnCompat.setUnmetered(builder);
                newTun = builder.establish();
                // establish returns null when the app is not prepared as a VPN.
                if (newTun == null) {
                    throw new IllegalStateException("VPN permission not granted");
                }
            }
            PreparedConfig prepared = new PreparedConfig(json, Collections.emptyList(), new LinkedHashSet(), new LinkedHashSet(),
                    cfg.proxyOnly ? null : MANAGED_INBOUND_TAG, guardRules);
            // Closing the resource closes the TUN and then the responder. The responder is closed
            // even if closing the TUN throws.
            ManagedResource resource = new ManagedResource(runtime, prepared, closeAll(newTun, newResponder));
            launch = new Launch(resource, newTun, newResponder, cfg.proxyOnly);
            handedOff = true;
            // The profile is saved for a start command or a claimed quick-access start.
            boolean saveProfile = fromStartCommand || cv != null;
            return (Boolean) new SessionStarter(resource, gen, this, cv, report, saveProfile, cfg, configured, options, auth, root,
                    xrayTaskRef, tunnelTaskRef).invoke();
        } finally {
            if (!handedOff) {
                closeQuietly(newTun);
                closeQuietly(newResponder);
            }
        }
    }

    /** A loopback port that is free now and not used by the config. */
    private int freeLoopbackPort(JSONObject root) throws IOException {
        // Ports the config already uses, including each inbound's "port" field, cannot be chosen.
        Set<Integer> used = new LinkedHashSet<>(XrayConfigs.usedPorts(root));
        JSONArray inbounds = root.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.optJSONObject(i);
            if (inbound != null && inbound.has("port")) {
                used.addAll(XrayConfigs.parsePorts(inbound.opt("port"), (Function1) new ServiceCallback(this, 1)));
            }
        }
        for (int attempt = 0; attempt < 32; attempt++) {
            // Binds an ephemeral loopback port and closes it before returning, so the port is free
            // only at the moment of the probe. After 32 tries that hit used ports, the method
            // fails.
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                if (!used.contains(probe.getLocalPort())) {
                    return probe.getLocalPort();
                }
            }
        }
        throw new IOException("No free loopback port");
    }

    /** Runs the core's config check on the runtime files; a failure leaves report at CORE_CHECK. */
    private void checkCore(NativeRuntimeConfig runtime, ManagedInboundResult report) throws IOException {
        // The check runs on its own files in the no-backup directory, and they are removed in the
        // finally block.
        PrivateRuntime files = runtime.createFiles(getNoBackupFilesDir(), "validate");
        try {
            Process process = (Process) new ProcessStarter(this, runtime, null, new BackgroundTask(3, report), 2).invoke(files);
            // The output is read with a 10-second limit; a null result counts as a rejection.
            if (ProcessSupport.readProcessOutput(process, 10000L, 0, null, 12) == null) {
                throw new IllegalArgumentException("Xray rejected the configuration");
            }
            // The flag is set only after the check passes.
            report.coreCheckPassed = true;
        } finally {
            files.close();
        }
    }

    public void reportFailure(NetworkProtocol event, Long code) {
        recordEvent(event, code);
        // The disconnected state is published only when no session is active, so a live session's
        // state stays as it is.
        if (!actionState.active) {
            ConfigJsonUtils.publishState(this, ConnectionState.V2RAY_DISCONNECTED, 0L, null);
        }
    }

    public void recordEvent(NetworkProtocol event, Long value) {
        try {
            // Any error while writing the event is only logged, so a log failure never breaks the
            // caller.
            ProcessSupport.INSTANCE.recordEvent(getFilesDir(), event, logOffset, value);
        } catch (Throwable error) {
            Log.w("XrayVPNService", "Event not recorded", error);
        }
    }

    /**
     * Launches the worker for the current session id from launch. Stops the previous worker first
     * and, for a VPN session, takes over the TUN interface and the readiness responder. Never
     * throws.
     */
    public boolean startWorker() {
        // The worker always belongs to the newest session number in actionState.
        long sessionId = actionState.sessionCounter;
        Launch next = launch;
        if (next == null) {
            return false;
        }
        try {
            stopWorker();
            File socketFile = new File(getNoBackupFilesDir(), "xray-tun-" + sessionId + ".sock");
            // A stale socket file left by an earlier worker is deleted first.
            socketFile.delete();
            // Only VPN sessions get a protect socket and the two socket environment variables.
            SocketProtector newProtector = next.proxyOnly ? null : new SocketProtector(this);
            protector = newProtector;
            PrivateRuntime files = next.resource.source.createFiles(getNoBackupFilesDir(), "xray");
            runtimeFiles = files;
            tunSocketFile = socketFile;
            // The core runs as a child process from libxray.so in the app's native library
            // directory.
            String library = new File(getApplicationInfo().nativeLibraryDir, "libxray.so").getAbsolutePath();
            ProcessBuilder builder = new ProcessBuilder((List<String>) files.buildCommand(library, false))
                    .directory(getNoBackupFilesDir()).redirectErrorStream(true);
            EnvSetup.apply(this, builder.environment(), null);
            if (newProtector != null) {
                builder.environment().put("FLUTTER_VLESS_PROTECT_SOCKET", newProtector.socketName);
                builder.environment().put("FLUTTER_VLESS_TUN_SOCKET", socketFile.getAbsolutePath());
            }
            BackgroundTask start = new BackgroundTask(1, builder);
            CachedValue cv = pendingQuickAction;
            Process process;
            // A start claimed by quick access for this very session is launched through
            // ProcessPublisher.
            if (cv != null && quickActionStarting && Long.valueOf(sessionId).equals(cv.cachedValue)) {
                process = (Process) new ProcessPublisher(this, cv, sessionId).invoke(start);
            } else {
                process = (Process) start.invoke();
            }
            synchronized (ProcessHolder.lock) {
                // The process is published under the lock; stopWorker clears it only while it is
                // still this process.
                ProcessHolder.current = process;
            }
            workerProcess = process;
            runState.sessionId = sessionId;
            runState.running = true;
            // Each worker gets its own daemon monitor thread bound to its session id.
            Thread monitor = new Thread(new ProcessMonitor(sessionId, this, process), "xray-worker-monitor");
            monitor.setDaemon(true);
            monitor.start();
            monitorThread = monitor;
            // A restart reuses liveLaunch, so its TUN is the same object and stays open. Only a
            // different TUN makes the old one close.
            if (tunnel != next.tun) {
                closeTunnel();
                tunnel = next.tun;
            }
            tunInterface = next.tun;
            // Likewise, the responder thread starts only for a responder that is not already
            // serving.
            if (responder != next.responder) {
                closeQuietly(responder);
                responder = next.responder;
                if (responder != null) {
                    Thread serve = new Thread(new app.xray.ServiceTask(2, responder), "xray-readiness-responder");
                    serve.setDaemon(true);
                    serve.start();
                }
            }
            liveLaunch = next;
            return true;
        } catch (Throwable error) {
            Log.w("XrayVPNService", "Worker start failed", error);
            stopWorker();
            return false;
        }
    }

    /** Stops the worker process, its monitor, the protect socket and the runtime files. */
    private void stopWorker() {
        Process process = workerProcess;
        // Fields are cleared before the teardown, so later readers no longer see the old worker.
        workerProcess = null;
        synchronized (ProcessHolder.lock) {
            if (ProcessHolder.current == process) {
                ProcessHolder.current = null;
            }
        }
        runState.running = false;
        SocketProtector oldProtector = protector;
        protector = null;
        if (oldProtector != null) {
            oldProtector.close();
        }
        File socketFile = tunSocketFile;
        tunSocketFile = null;
        // stopAndCleanUp runs only when both a process and a socket file were recorded.
        if (process != null && socketFile != null) {
            ProcessSupport.stopAndCleanUp(process, socketFile, monitorThread);
        }
        monitorThread = null;
        closeRuntimeFiles();
    }

    private void closeRuntimeFiles() {
        PrivateRuntime files = runtimeFiles;
        runtimeFiles = null;
        if (files != null) {
            try {
                files.close();
            } catch (RuntimeException error) {
                Log.w("XrayVPNService", "Runtime files not removed", error);
            }
        }
    }

    /** Cancels the delayed worker restarts that handleFailure scheduled. */
    public void cancelTimeouts() {
        for (ScheduledFuture timeout : timeouts) {
            if (timeout != null) {
                // cancel(false) leaves a restart that is already running uninterrupted.
                timeout.cancel(false);
            }
        }
        timeouts.clear();
    }

    public void closeTunnel() {
        Closeable current = tunnel;
        tunnel = null;
        // tunInterface is cleared only when it is the same object as the tunnel being closed.
        if (tunInterface == current) {
            tunInterface = null;
        }
        closeQuietly(current);
    }

    /**
     * Waits until the worker of sessionId answers on its SOCKS inbound, hands it the TUN
     * descriptor, then publishes CONNECTED and starts the one-second probe ticks.
     */
    public void watchSession(long sessionId) {
        if (!actionState.isActiveFor(sessionId)) {
            return;
        }
        try {
            ServiceProfile profile = activeProfile;
            if (profile == null) {
                throw new IllegalStateException("No active profile");
            }
            // The worker must first accept a TCP connection and then pass a SOCKS probe without
            // the challenge check.
            awaitInbound(sessionId, profile.socksPort);
            probeWorker(sessionId, false);
            // Once the worker answers, its runtime files are removed.
            closeRuntimeFiles();
            File socketFile = tunSocketFile;
            // The TUN is handed over only when an interface exists and the worker has created its
            // socket file.
            if (tunInterface != null && socketFile != null && socketFile.exists()) {
                new ServiceActionTask(this, 4).invoke();
            }
        } catch (Exception error) {
            // Failures of a session that is no longer active are dropped.
            if (actionState.isActiveFor(sessionId)) {
                boolean readiness = error instanceof ReadinessException;
                // A challenge mismatch is recorded as a path failure; every other error is an auth
                // failure. Only readiness errors carry a combined code.
                NetworkProtocol event = readiness && ((ReadinessException) error).stage == StartupStage.PACKET_CHALLENGE
                        ? NetworkProtocol.PATH_PROBE_FAILED : NetworkProtocol.AUTH_PROBE_FAILED;
                Long combined = readiness ? ((ReadinessException) error).combinedCode() : null;
                recordEvent(event, combined);
                handleFailure(event, combined);
            }
            return;
        }
        Process process = workerProcess;
        // The session is checked again after the wait, because a stop or a restart may have run in
        // the meantime.
        if (process == null || !actionState.isActiveFor(sessionId)) {
            return;
        }
        connectedAtNanos = System.nanoTime();
        // The session counts as connected only if tryStart succeeds. Only then are the id, the
        // notification, the first probe after one second and the network watch set.
        if (ProcessHolder.tryStart(this, ConnectionState.V2RAY_CONNECTED, 0L, new ProcessPublisher(sessionId, this, process))) {
            connectedSessionId = sessionId;
            getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
            scheduler.schedule(new ProbeTask(this, sessionId, 1, 1, process), 1L, TimeUnit.SECONDS);
            NetworkWatch watch = networkWatch;
            // One watch per session: a restart of the same session keeps its watch, and a new
            // session replaces it.
            if (watch == null || watch.sessionId != sessionId) {
                unwatchNetwork();
                networkWatch = new NetworkWatch(sessionId);
                getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkWatch);
            }
        }
    }

    /** Waits up to five seconds for the worker to listen on its SOCKS inbound. */
    private void awaitInbound(long sessionId, int port) throws IOException {
        // Each failed attempt waits at most 200 ms to connect and then sleeps 50 ms, so at least
        // about 20 attempts fit into the 5 seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5L);
        while (true) {
            Process process = workerProcess;
            if (!actionState.isActiveFor(sessionId) || process == null || !process.isAlive()) {
                // A dead worker, or a session no longer active, fails at once as OWNER without
                // waiting for the deadline.
                throw new ReadinessException(StartupStage.OWNER, null);
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException refused) {
                if (System.nanoTime() > deadline) {
                    throw new ReadinessException(StartupStage.LOCAL_CONNECT, null);
                }
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException interrupted) {
                // The interrupt flag is restored before the failure is reported.
                Thread.currentThread().interrupt();
                throw new ReadinessException(StartupStage.INTERRUPTED, null);
            }
        }
    }

    /**
     * Connects through the worker's SOCKS inbound: to the readiness responder for a VPN session
     * (reading its challenge back when full), or to the inbound itself for a proxy-only one.
     * Returns the worker process current after the probe.
     */
    public Process probeWorker(long sessionId, boolean full) throws IOException {
        ServiceProfile profile = activeProfile;
        SocketResponder target = responder;
        if (profile == null) {
            throw new IllegalStateException("No active profile");
        }
        Process process = workerProcess;
        // Without a worker, the guard's check always answers false.
        DeadlineSocketGuard guard = new DeadlineSocketGuard(process == null ? () -> false : new ProcessCandidateCheck(sessionId, this, process));
        try {
            Ref.ObjectRef socketRef = new Ref.ObjectRef();
            guard.runUntilReady(() -> {
                // A VPN session reaches the readiness responder through XrayTask. A proxy-only
                // session connects to its own SOCKS port with the session credentials.
                socketRef.element = target != null ? new XrayTask(this, target, guard, 2).invoke()
                        : XrayConfigs.socksConnect(profile.socksPort, socksAuth, "127.0.0.1", profile.socksPort, guard);
                return Unit.INSTANCE;
            });
            Socket socket = (Socket) socketRef.element;
            try {
                if (full && target != null) {
                    // The challenge must match the responder's expected bytes exactly, with the
                    // same length.
                    byte[] challenge = new byte[target.response.length];
                    guard.readStage(socket, socket.getInputStream(), challenge, StartupStage.PACKET_CHALLENGE);
                    if (!Arrays.equals(challenge, target.response)) {
                        throw new ReadinessException(StartupStage.PACKET_CHALLENGE, null);
                    }
                }
            } finally {
                // The socket is untracked before it is closed, and the guard is closed last in the
                // outer finally.
                guard.untrack(socket);
                socket.close();
            }
        } finally {
            guard.close();
        }
        // Returns the process published now, which can differ from the one read at the start.
        return ProcessHolder.current;
    }

    /**
     * Applies the reconnect policy to a failure of the active session (the caller has recorded it):
     * restart the worker after a back-off and watch again, or give up and end the session.
     */
    public void handleFailure(NetworkProtocol event, Long code) {
        long sessionId = actionState.sessionCounter;
        if (!actionState.isActiveFor(sessionId)) {
            return;
        }
        Log.w("XrayVPNService", "Session " + sessionId + " failed: " + event + (code != null ? " code=" + code : ""));
        Reconnect policy = actionState.settings;
        Pair accepted = acceptedSession;
        // A restart needs a reconnect policy that is enabled, a live launch, and an accepted
        // session with this id. A maxAttempts of 0 means no limit.
        boolean restartable = policy != null && policy.enabled && liveLaunch != null && accepted != null
                && Long.valueOf(sessionId).equals(accepted.getFirst()) && (policy.maxAttempts == 0 || actionState.attempts < policy.maxAttempts);
        if (restartable) {
            int attempt = ++actionState.attempts;
            // The delay doubles per attempt from initialDelayMs, capped at maxDelayMs, and the
            // shift stops at 20. For example, with 500 and 30000 the delays are 500, 1000, 2000
            // and so on, until attempt 7 gives 32000, which is capped to 30000.
            long delay = Math.min(policy.maxDelayMs, policy.initialDelayMs << Math.min(attempt - 1, 20));
            stopWorker();
            // Clearing the id stops the tile from sending a stop for a session that is now
            // reconnecting.
            connectedSessionId = 0L;
            ConfigJsonUtils.publishState(this, ConnectionState.V2RAY_CONNECTING, 0L, null);
            // The restart runs on the scheduler and checks the session again. A failed start comes
            // back here, raises attempts again, and so stays within maxAttempts.
            timeouts.add(scheduler.schedule(() -> {
                if (actionState.isActiveFor(sessionId)) {
                    launch = liveLaunch;
                    if (startWorker()) {
                        watchSession(sessionId);
                    } else {
                        recordEvent(NetworkProtocol.WORKER_START_FAILED, null);
                        handleFailure(NetworkProtocol.WORKER_START_FAILED, null);
                    }
                }
                return Unit.INSTANCE;
            }, delay, TimeUnit.MILLISECONDS));
            return;
        }
        // With no restart left, the session ends. The service stops itself unless a new start is
        // pending.
        stopCore();
        if (!starting) {
            stopSelf();
        }
    }

    /** Ends the session: worker, protect socket, responder, tunnel and accepted resources. */
    public void stopCore() {
        synchronized (actionState) {
            // The session is marked inactive before any resource is torn down.
            actionState.active = false;
        }
        stopWorker();
        cancelTimeouts();
        unwatchNetwork();
        closeQuietly(responder);
        responder = null;
        closeTunnel();
        tunInterface = null;
        Pair accepted = acceptedSession;
        acceptedSession = null;
        if (accepted != null) {
            // The resource accepted with the session is closed last, after the TUN.
            closeQuietly((Closeable) accepted.getSecond());
        }
        liveLaunch = null;
        activeProfile = null;
        socksAuth = null;
        // With the id cleared, the tile chooses a start on its next click.
        connectedSessionId = 0L;
        ConnectionStateHolder.profile = null;
        ConfigJsonUtils.publishState(this, ConnectionState.V2RAY_DISCONNECTED, 0L, null);
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    private void unwatchNetwork() {
        NetworkWatch watch = networkWatch;
        networkWatch = null;
        if (watch != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(watch);
        }
    }

    /** The ongoing notification, as the options describe it. */
    public Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel is created on every build; creating one that already exists does not add a
        // second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
        // The live session's options take precedence; without them, the stored options are read.
        NativeVlessOptions options = nativeOptions != null ? nativeOptions : new OptionsFileStore(this).readOptions().options;
        Notice notice = options.notification;
        int icon = getResources().getIdentifier(notice.iconResourceName, notice.iconResourceType, getPackageName());
        // Falls back to the app icon, and then to a system warning icon, when the named resource
        // is missing.
        if (icon == 0) {
            icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_sys_warning;
        }
        ServiceProfile profile = activeProfile;
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(icon).setOngoing(true)
                .setContentTitle(profile != null && profile.remark != null ? profile.remark : getApplicationInfo().loadLabel(getPackageManager()));
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent openApp = open == null ? null : PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(openApp);
        PendingIntent button = null;
        if ("disconnect".equals(notice.action)) {
            // Request code 1 keeps this PendingIntent separate from the content intent, which uses
            // 0.
            button = PendingIntent.getService(this, 1, new Intent(this, XrayVPNService.class).setAction(ACTION_DISCONNECT), PendingIntent.FLAG_IMMUTABLE);
        } else if ("openApp".equals(notice.action)) {
            button = openApp;
        }
        if (button != null) {
            builder.addAction(new Notification.Action.Builder(Icon.createWithResource(this, icon), notice.buttonLabel, button).build());
        }
        return builder.build();
    }

    /**
     * The second Closeable is closed even when closing the first one throws.
     */
    private static Closeable closeAll(Closeable first, Closeable second) {
        return () -> {
            try {
                if (first != null) {
                    first.close();
                }
            } finally {
                if (second != null) {
                    second.close();
                }
            }
        };
    }

    /**
     * Null is ignored, and close errors are only logged.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception error) {
            Log.w("XrayVPNService", "Close failed", error);
        }
    }
}

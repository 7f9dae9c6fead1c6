/*
 * Runs one of three jobs chosen by mode, and each branch casts the untyped arguments back to the
 * types it needs. Mode 0 forwards five arguments to an entry handler. Mode 1 resets a named use
 * case and reopens it only if it was open. Every other mode starts a temporary xray core from a
 * generated config and measures delay through its local SOCKS inbound. It records each phase of
 * that run and hands the result, or -1, to the UI thread.
 */
package app.delay;

import app.session.Event;
import app.session.Handle;
import app.session.Options;
import app.session.Session;

import app.listener.Listener;

import channel.ResultCallback;

import app.core.Closeables;
import app.core.EnvSetup;
import app.core.ErrorLog;

import app.vpn.LongDeliveryTask;

import app.xray.BackgroundTask;
import app.xray.ConfigJsonUtils;
import app.xray.DeadlineSocketGuard;
import app.xray.ListenerPair;
import app.xray.NetworkProtocol;
import app.xray.ProcessSupport;
import app.xray.ServiceTask;
import app.xray.TempPortAllocator;
import app.xray.TrafficTask;
import app.xray.XrayConfigs;

import app.entry.EntryHandler;

import app.socks.SocksAuth;

import android.app.Activity;

import kotlin.Result.Failure;
import app.result.KeyPair;
import app.result.Unit;

import app.usecase.UseCase;
import app.usecase.UseCaseState;

import app.files.FileResolver;

import app.refs.Preconditions;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.internal.Ref;
import org.json.JSONObject;

/**
 * Runnable that runs one of three tasks, selected by {@code mode}.
 */
public final class DelayMeasurementTask implements Runnable {
    /**
     * Values 0 and 1 pick the handler and use-case branches, and any other value, negative ones
     * included, runs the delay measurement.
     */
    public final int mode;
    public final Object owner;
    /**
     * The meaning of arg1 to arg5 depends on mode, and a value of the wrong type fails with
     * ClassCastException only when run is called.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;

    public DelayMeasurementTask(final Object owner, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((EntryHandler) this.owner).handle((Event) this.arg1, (Event) this.arg2, (Listener) this.arg3, (Listener) this.arg4, (Map.Entry) this.arg5);
                break;
            case 1:
                final UseCase useCase = (UseCase) this.owner;
                final String name = (String) this.arg1;
                final Session session = (Session) this.arg2;
                final Handle handle = (Handle) this.arg3;
                final Options options = (Options) this.arg4;
                final List components = (List) this.arg5;

                // Calling getClass on a null use case throws NullPointerException here, before
                // anything is logged or reset.
                useCase.getClass();
                useCase.log("Use case " + name + " RESET", null);
                useCase.useCases.reset(name, session, handle, options, components);

                useCase.detach();
                useCase.refresh();
                useCase.notifyChanged();

                // Only a use case that is still in OPENED state after the refresh is opened again;
                // any other state leaves it detached.
                if (useCase.state == UseCaseState.OPENED) {
                    useCase.open();
                }
                break;
            default:
                // Measures the delay through a temporary xray process and reports it on the UI thread.
                final Activity context = (Activity) this.owner;
                final String path = (String) this.arg1;
                final String profile = (String) this.arg2;
                final String bundledAssets = (String) this.arg3;
                final String environment = (String) this.arg4;
                final ResultCallback settings = (ResultCallback) this.arg5;
                Preconditions.checkNotNullParameter(context, "context");
                final Ref.ObjectRef processRef = new Ref.ObjectRef();
                // The random UUID in the name keeps concurrent measurements from sharing a config
                // file, and the file is passed to the cleanup step in finally.
                final File configFile = new File(context.getNoBackupFilesDir(), "delay-" + UUID.randomUUID() + ".json");
                // The background task shares processRef, which stays empty until the core starts,
                // and checkDeadline is called before each phase.
                final DeadlineSocketGuard guard = new DeadlineSocketGuard(new BackgroundTask(0, processRef));
                // This stays null when a failure comes before the core starts, and cleanup is then
                // given null.
                Thread outputThread = null;
                long minDelay;
                try {
                    guard.checkDeadline();
                    ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_ALLOCATING_PORTS);
                    final SecureRandom random = new SecureRandom();
                    // Fresh random credentials are made on every run and given both to the config
                    // and to the traffic task.
                    final SocksAuth socksAuth = new SocksAuth(2, XrayConfigs.randomToken(random), XrayConfigs.randomToken(random));
                    final Ref.IntRef xrayHolder = new Ref.IntRef();
                    final ListenerPair ports = TempPortAllocator.allocateListenerPair();
                    final ProcessBuilder redirectErrorStream;
                    try {
                        guard.checkDeadline();
                        ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_PORTS_RESERVED);
                        final ConfigJsonUtils configJsonUtils = ConfigJsonUtils.INSTANCE;
                        final int port = ports.primary.socket.getLocalPort();
                        final File noBackupFilesDir = context.getNoBackupFilesDir();
                        Preconditions.checkNotNullExpressionValue(noBackupFilesDir, "getNoBackupFilesDir(...)");
                        // buildConfig returns the config JSON and a second port, and that second
                        // port is the one the traffic task later reads from xrayHolder.
                        final KeyPair built = configJsonUtils.buildConfig(path, port, noBackupFilesDir, socksAuth, environment);
                        final JSONObject config = (JSONObject) built.first;
                        final int port2 = ((Number) built.second).intValue();
                        final String string = config.toString();
                        Preconditions.checkNotNullExpressionValue(string, "toString(...)");
                        // The config is checked before it is written or run, and a failed check
                        // throws, which ends as DELAY_FAILED with -1.
                        if (!ConfigJsonUtils.checkConfig(context, string, false, bundledAssets)) {
                            throw new IllegalStateException("Managed service runtime capability is unavailable");
                        }
                        guard.checkDeadline();
                        // The port is stored in the holder only after the config has passed the
                        // check.
                        xrayHolder.element = port2;
                        final String string2 = config.toString();
                        Preconditions.checkNotNullExpressionValue(string2, "toString(...)");
                        FileResolver.writeConfig(configFile, string2);
                        // Merging stderr into stdout lets the single output thread started below
                        // read all of the core's output.
                        redirectErrorStream = new ProcessBuilder(new File(context.getApplicationInfo().nativeLibraryDir, "libxray.so").getAbsolutePath(), "run", "-config", configFile.getAbsolutePath()).directory(context.getNoBackupFilesDir()).redirectErrorStream(true);
                        final Map<String, String> env = redirectErrorStream.environment();
                        Preconditions.checkNotNullExpressionValue(env, "environment(...)");
                        EnvSetup.apply(context, env, bundledAssets);
                        ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_CONFIG_READY);
                    } catch (Throwable t) {
                        // On failure the listener pair is closed with the throwable attached, and
                        // the throwable is then rethrown to the outer catch.
                        Closeables.closeFinally(ports, t);
                        throw t;
                    }
                    // On success the pair is also closed before the core starts, so these sockets
                    // are no longer held while xray runs.
                    Closeables.closeFinally(ports, null);
                    guard.checkDeadline();
                    final Process process = redirectErrorStream.start();
                    // The process is stored at once, so the finally block can destroy it even if a
                    // later step throws.
                    processRef.element = process;
                    ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_CORE_STARTED);
                    Preconditions.checkNotNull(process);
                    final Thread thread = new Thread(new ServiceTask(1, process), "xray-output-discard");
                    // As a daemon, the output reader never keeps the JVM alive on its own.
                    thread.setDaemon(true);
                    thread.start();
                    outputThread = thread;
                    ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_MEASURING);
                    final Ref.LongRef delay = new Ref.LongRef();
                    // -1 is the result when the traffic task never records a value.
                    delay.element = -1L;
                    // The traffic task gets the holder's port, the credentials, the profile and
                    // the guard, and it reports through delay.element.
                    guard.runUntilReady(new TrafficTask(delay, xrayHolder, socksAuth, profile, guard));
                    ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_COMPLETE);
                    minDelay = delay.element;
                } catch (Exception e) {
                    ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_FAILED);
                    minDelay = -1L;
                } finally {
                    Object closeResult;
                    try {
                        // A close failure is kept as a value rather than thrown, so process and
                        // file cleanup below always run.
                        guard.close();
                        closeResult = Unit.INSTANCE;
                    } catch (Throwable t) {
                        closeResult = ErrorLog.createFailure(t);
                    }
                    final boolean closeFailed = closeResult instanceof Failure;
                    final boolean cleanedUp = ProcessSupport.stopAndCleanUp((Process) processRef.element, configFile, outputThread);
                    // A cleanup failure only records a phase and leaves minDelay unchanged, so a
                    // successful delay can be followed by DELAY_CLEANUP_FAILED.
                    if (closeFailed || !cleanedUp) {
                        ConfigJsonUtils.markPhase(context, NetworkProtocol.DELAY_CLEANUP_FAILED);
                    }
                }
                // The result goes to the UI thread together with the settings, for example -1
                // after any caught failure.
                context.runOnUiThread(new LongDeliveryTask(settings, minDelay));
                break;
        }
    }
}

/*
 * Performs the actual session start once the profile is saved. It claims a new session id from the
 * service's PendingActionState, hands the options to the service and starts the worker. On success
 * it resets working files, records the active profile and the accepted resource, and posts a
 * ServiceTask that watches the session. It returns true only when all of that happened, and
 * SessionStarter uses that result to decide whether the resource passed in as accepted is kept or
 * closed. A start requested by an older generation returns false without touching the session
 * counter.
 */
package app.proxy;

import kotlin.ResultKt;
import app.core.TileRefresh;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import results.ResultOps;
import startup.ManagedInboundResult;
import app.model.ServiceProfile;
import app.socks.SocksAuth;
import app.status.ConnectionStateHolder;
import app.worker.ConnectPhase;
import app.xray.LogFileTask;
import app.xray.NetworkProtocol;
import app.xray.ProcessSupport;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import q.ProfileWriter;

public final class SessionStartAction implements Function1 {

    public final ManagedInboundResult connectionState;

    public final ServiceProfile profile;

    public final XrayVPNService service;

    public final CachedValue attemptContext;

    public final NativeVlessOptions options;

    public final ServiceProfile configuredProfile;

    public final SocksAuth socksAuth;

    public final boolean saveProfile;

    public final JSONObject config;

    public final Ref.ObjectRef xrayTaskRef;

    public final Ref.ObjectRef tunnelTaskRef;

    public final long generation;

    public SessionStartAction(ManagedInboundResult connectionState, ServiceProfile profile, XrayVPNService service, CachedValue attemptContext, NativeVlessOptions options, ServiceProfile configuredProfile, SocksAuth socksAuth, boolean saveProfile, JSONObject config, Ref.ObjectRef xrayTaskRef, Ref.ObjectRef tunnelTaskRef, long generation) {
        this.connectionState = connectionState;
        this.profile = profile;
        this.service = service;
        this.attemptContext = attemptContext;
        this.options = options;
        this.configuredProfile = configuredProfile;
        this.socksAuth = socksAuth;
        this.saveProfile = saveProfile;
        this.config = config;
        this.xrayTaskRef = xrayTaskRef;
        this.tunnelTaskRef = tunnelTaskRef;
        this.generation = generation;
    }

    @Override
    public final Object invoke(Object obj) {
        ManagedInboundResult connectionState = this.connectionState;
        ServiceProfile profile = this.profile;
        XrayVPNService service = this.service;
        CachedValue attemptContext = this.attemptContext;
        NativeVlessOptions options = this.options;
        ServiceProfile configuredProfile = this.configuredProfile;
        SocksAuth socksAuth = this.socksAuth;
        boolean saveProfile = this.saveProfile;
        JSONObject config = this.config;
        Ref.ObjectRef xrayTaskRef = this.xrayTaskRef;
        Ref.ObjectRef tunnelTaskRef = this.tunnelTaskRef;
        long generation = this.generation;
        ManagedResource accepted = (ManagedResource) obj;
        Intrinsics.checkNotNullParameter(accepted, "accepted");
        ConnectPhase startPhase = ConnectPhase.START;
        Intrinsics.checkNotNullParameter(startPhase, "<set-?>");
        connectionState.phase = startPhase;
        // A temporary profile replaces any open tunnel at once, before the session id is claimed.
        if (profile.temporary && service.tunnel != null) {
            service.closeTunnel();
        }
        // A new session id is issued only while the generation that requested the start is still current.
        Long sessionId;
        // Reading the generation and bumping the counter both happen under the actionState lock,
        // so two starts cannot get the same id. Example: sessionCounter 4 becomes 5, attempts
        // resets to 0, and 5 becomes the session id that later tasks pass to isActiveFor.
        synchronized (service.actionState) {
            if (generation != service.generation.get()) {
                sessionId = null;
            } else {
                PendingActionState actionState = service.actionState;
                long counter;
                synchronized (actionState) {
                    actionState.active = true;
                    actionState.attempts = 0;
                    actionState.sessionCounter += 1L;
                    counter = actionState.sessionCounter;
                }
                sessionId = counter;
            }
        }
        boolean started;
        if (sessionId != null) {
            long sessionValue = sessionId;
            // Without an attempt context, any pending quick action is dropped. With one, the new
            // session id is stored in the context's cachedValue instead.
            if (attemptContext == null) {
                service.pendingQuickAction = null;
                service.quickActionStarting = false;
            }
            if (attemptContext != null) {
                attemptContext.cachedValue = sessionId;
            }
            PendingActionState actionState = service.actionState;
            Reconnect settings = options.reconnect;
            actionState.getClass();
            Intrinsics.checkNotNullParameter(settings, "<set-?>");
            actionState.settings = settings;
            service.nativeOptions = options;
            // If the worker does not start, timeouts are cancelled, the failure is recorded and
            // handled, and false is returned, so SessionStarter closes the accepted resource.
            if (!service.startWorker()) {
                service.cancelTimeouts();
                NetworkProtocol event = NetworkProtocol.WORKER_START_FAILED;
                service.recordEvent(event, null);
                service.handleFailure(event, null);
                started = false;
            } else {
                service.cancelTimeouts();
                File noBackupFilesDir = service.getNoBackupFilesDir();
                Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "getNoBackupFilesDir(...)");
                ProbeSocketHook.prepare(noBackupFilesDir);
                ProcessSupport processSupport = ProcessSupport.INSTANCE;
                File filesDir = service.getFilesDir();
                Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
                long logOffset;
                // The log offset is read while holding both the ProcessSupport monitor and its
                // file lock, and it is stored before the old config files are removed.
                synchronized (processSupport) {
                    logOffset = ((Number) ProcessSupport.withFileLock(filesDir, new LogFileTask(filesDir, 1))).longValue();
                }
                service.logOffset = logOffset;
                // A file that does not exist is simply skipped, because File.delete returns false
                // instead of throwing.
                for (String fileName : CollectionsKt.listOf(new String[]{"config.json", "temp_delay_config.json"})) {
                    new File(service.getFilesDir(), fileName).delete();
                }
                service.configuredProfile = configuredProfile.copy();
                service.activeProfile = profile;
                service.socksAuth = socksAuth;
                ConnectionStateHolder.profile = profile;
                ProcessSupport logSupport = ProcessSupport.INSTANCE;
                File filesDir2 = service.getFilesDir();
                Intrinsics.checkNotNullExpressionValue(filesDir2, "getFilesDir(...)");
                // Diagnostics come from the stored preferences on a normal start, and from the
                // passed options when an attempt context is present.
                logSupport.saveOptions(filesDir2, attemptContext == null ? new OptionsFileStore(service).loadOptions().options.diagnostics : options.diagnostics);
                // The quick access copy is updated only on a normal start that saves the profile.
                // It is written when quick access is enabled and the profile is persistent, and
                // cleared otherwise.
                if (saveProfile && attemptContext == null) {
                    Object result;
                    try {
                        EncryptedProfileStore quickAccessStore = new EncryptedProfileStore(service, ProfileKind.QUICK_ACCESS);
                        if (new OptionsFileStore(service).loadOptions().options.quickAccess.enabled && !profile.temporary) {
                            quickAccessStore.withFileLock(new ProfileWriter(2, quickAccessStore, configuredProfile));
                        } else {
                            quickAccessStore.clearProfile();
                        }
                        result = Unit.INSTANCE;
                    } catch (Throwable th) {
                        result = ResultKt.createFailure(th);
                    }
                    // A failure while updating the quick access store does not fail the start; it
                    // leads to one more clear of that store.
                    if (ResultOps.exceptionOrNull(result) != null) {
                        new EncryptedProfileStore(service, ProfileKind.QUICK_ACCESS).clearProfile();
                    }
                    TileRefresh.request(service);
                }
                service.config = config;
                // The values held in the element fields of xrayTaskRef and tunnelTaskRef are taken as
                // the worker tasks and the routing preparation.
                service.xrayTasks = (List) xrayTaskRef.element;
                service.routingPreparation = (RoutingPreparation) tunnelTaskRef.element;
                // acceptedSession pairs the session id with the accepted resource; storing it here
                // is what lets SessionStarter leave the resource open.
                service.acceptedSession = new Pair(sessionId, accepted);
                service.recordEvent(NetworkProtocol.SESSION_START, null);
                // The watcher for the new session id is queued on the scheduler rather than run
                // inline.
                service.scheduler.post(new ServiceTask(service, sessionValue, 1));
                started = true;
            }
        } else {
            started = false;
        }
        return started;
    }
}

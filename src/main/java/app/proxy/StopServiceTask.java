/*
 * Handles one stop command: it may stop the Xray core, then always answers the caller, and stops
 * the service only if no newer command has arrived. When conditional is set, the stored profile is
 * cleared and the core stopped only if the core is running and its sessionId still equals
 * the one captured for this command. The receiver gets code 0 with an empty bundle in every case.
 */
package app.proxy;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Stops the core, answers the receiver and stops the service if the command is still current. */
public final class StopServiceTask implements Function0 {
    public final boolean conditional;
    public final XrayVPNService service;
    public final long sessionId;
    public final ResultReceiver receiver;
    public final long generation;
    public final int startId;

    public StopServiceTask(boolean conditional, XrayVPNService service, long sessionId, ResultReceiver receiver, long generation, int startId) {
        this.conditional = conditional;
        this.service = service;
        this.sessionId = sessionId;
        this.receiver = receiver;
        this.generation = generation;
        this.startId = startId;
    }

    @Override
    public final Object invoke() {
        boolean conditional = this.conditional;
        XrayVPNService xrayVPNService = this.service;
        long sessionId = this.sessionId;
        ResultReceiver resultReceiver = this.receiver;
        long generation = this.generation;
        int startId = this.startId;

        // The profile is cleared before stopCore, and an unconditional command does both every
        // time.
        if (!conditional || (xrayVPNService.runState.running && xrayVPNService.runState.sessionId == sessionId)) {
            EncryptedProfileStore encryptedProfileStore = xrayVPNService.profiles;
            encryptedProfileStore.clearProfile();
            xrayVPNService.stopCore();
        }

        if (resultReceiver != null) {
            resultReceiver.send(0, new Bundle());
        }

        // A newer command changes generation, so this one leaves the service alone; stopSelfResult
        // also does nothing if a later start request has arrived since startId.
        if (xrayVPNService.generation.get() == generation) {
            xrayVPNService.stopSelfResult(startId);
        }

        return Unit.INSTANCE;
    }
}

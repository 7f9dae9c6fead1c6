/*
 * The start report: how far the start got (core status and connect phase), the config changes made
 * while preparing, and whether the core check passed. toBundle gives what VpnResultReceiver reads:
 * "stage" on failure, "preparationReport" on success.
 */
package startup;

import android.os.Bundle;

import app.events.EventListener;
import app.worker.ConnectPhase;
import app.xray.BoundEvent;
import app.xray.ConfigChange;
import app.xray.CoreStatus;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ManagedInboundResult implements EventListener {
    public final LinkedHashSet<ConfigChange> changes;
    public boolean coreCheckPassed;
    public CoreStatus status = CoreStatus.PREPARE;
    public ConnectPhase phase = ConnectPhase.PREPARE;

    public ManagedInboundResult(int capacity, boolean coreCheckPassed) {
        this.changes = new LinkedHashSet<>(capacity);
        this.coreCheckPassed = coreCheckPassed;
    }

    @Override
    public final void onEvent(BoundEvent event) {
        synchronized (changes) {
            changes.add(ConfigChange.valueOf(event.name()));
        }
    }

    public final Bundle toBundle(boolean started) {
        Bundle bundle = new Bundle();
        if (!started) {
            bundle.putString("stage", status.key());
            bundle.putString("phase", phase.name());
            return bundle;
        }
        ArrayList<String> keys = new ArrayList<>();
        synchronized (changes) {
            for (ConfigChange change : changes) {
                keys.add(change.key());
            }
        }
        Bundle report = new Bundle();
        report.putInt("version", 1);
        report.putString("scope", "runtimeFinal");
        report.putString("coreCheck", coreCheckPassed ? "passed" : "skipped");
        report.putStringArrayList("changes", keys);
        bundle.putBundle("preparationReport", report);
        return bundle;
    }
}

/*
 * Converts result codes and bundles coming back from the VPN side into callback calls, with the
 * mode fixed at construction: mode 0 handles preparing a configuration, mode 1 handles stopping a
 * session, and any other mode reports success with no payload. During preparation a nonzero code
 * becomes an INVALID_CONFIG error, tagged with the stage when it is recognised. Code 0 validates a
 * nested preparation report and passes it on as a plain map, or passes null when the report is
 * absent or fails a check.
 */
package app.vpn;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Map;

import app.flow.PreparedConfig;

import app.util.CollectionCopies;

import app.xray.ConfigChange;
import app.xray.CoreStatus;

import channel.ResultCallback;

import collections.CollectionUtil;
import collections.MapUtils;

import runtime.Preconditions;

import tuples.KeyPair;

public final class VpnResultReceiver extends ResultReceiver {

    public final int mode;

    public final ResultCallback callback;

    public VpnResultReceiver(ResultCallback resultCallback, Handler handler, int i) {
        super(handler);
        this.mode = i;
        this.callback = resultCallback;
    }

    @Override
    public final void onReceiveResult(int i, Bundle bundle) {
        Map map;
        switch (this.mode) {
            case 0:
                ResultCallback resultCallback = this.callback;
                // Any nonzero code counts as a failure; the stage string is echoed back only when
                // it names a known CoreStatus.
                if (i != 0) {
                    // the stage key has to match exactly one status, otherwise none is reported
                    CoreStatus coreStatus = null;
                    CoreStatus[] statuses = CoreStatus.values();
                    boolean matched = false;
                    for (CoreStatus candidate : statuses) {
                        if (Preconditions.areEqual(candidate.key(), bundle != null ? bundle.getString("stage") : null)) {
                            // A second match clears the result and stops the scan, so an ambiguous
                            // key reports no stage instead of the first hit.
                            if (matched) {
                                coreStatus = null;
                                break;
                            }
                            matched = true;
                            coreStatus = candidate;
                        }
                    }
                    // Without a recognised stage the error carries a null details map, not an
                    // empty one.
                    if (coreStatus != null) {
                        map = MapUtils.mapOf(new KeyPair("stage", coreStatus.key()));
                    } else {
                        map = null;
                    }
                    resultCallback.onError("INVALID_CONFIG", "VPN configuration could not be prepared or admitted", map);
                    break;
                } else {
                    PreparedConfig vpnPreparedConfig = null;
                    if (bundle != null) {
                        Bundle report = bundle.getBundle("preparationReport");
                        if (report != null) {
                            // The report is accepted only when it is version 1, scoped
                            // runtimeFinal and has coreCheck passed; any other value falls through
                            // and leaves vpnPreparedConfig null.
                            if (report.getInt("version") == 1) {
                                if (Preconditions.areEqual(report.getString("scope"), "runtimeFinal")) {
                                    if (Preconditions.areEqual(report.getString("coreCheck"), "passed")) {
                                        ArrayList<String> changeKeys = report.getStringArrayList("changes");
                                        // The changes list must exist, have no more entries than
                                        // there are ConfigChange values and contain no duplicates;
                                        // for example ["a", "a"] is rejected because distinct
                                        // leaves 1 entry against 2.
                                        if (changeKeys != null && changeKeys.size() <= ConfigChange.values().length && CollectionUtil.distinct(changeKeys).size() == changeKeys.size()) {
                                            ArrayList<ConfigChange> changes = new ArrayList<>(CollectionCopies.sizeOf(changeKeys));
                                            boolean allKnown = true;
                                            for (String changeKey : changeKeys) {
                                                // each key has to match exactly one change, otherwise the report is rejected
                                                ConfigChange change = null;
                                                boolean found = false;
                                                for (ConfigChange candidate : ConfigChange.values()) {
                                                    if (Preconditions.areEqual(candidate.key(), changeKey)) {
                                                        if (found) {
                                                            change = null;
                                                            break;
                                                        }
                                                        found = true;
                                                        change = candidate;
                                                    }
                                                }
                                                // One unknown or ambiguous key rejects the whole
                                                // report rather than dropping only that entry.
                                                if (change == null) {
                                                    allKnown = false;
                                                    break;
                                                }
                                                changes.add(change);
                                            }
                                            if (allKnown) {
                                                vpnPreparedConfig = new PreparedConfig(changes);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The accepted report is rebuilt from fixed constants and the parsed changes
                    // rather than copied from the bundle, so the callback sees only values that
                    // passed validation.
                    if (vpnPreparedConfig != null) {
                        KeyPair[] reportPairs = new KeyPair[4];
                        reportPairs[0] = new KeyPair("version", 1);
                        reportPairs[1] = new KeyPair("scope", "runtimeFinal");
                        reportPairs[2] = new KeyPair("coreCheck", "passed");
                        ArrayList<String> reportedKeys = new ArrayList<>(CollectionCopies.sizeOf(vpnPreparedConfig.changes));
                        for (ConfigChange configChange : vpnPreparedConfig.changes) {
                            reportedKeys.add(configChange.key());
                        }
                        reportPairs[3] = new KeyPair("changes", reportedKeys);
                        map = MapUtils.mapOf(new KeyPair("preparationReport", MapUtils.mapOfAll(reportPairs)));
                    } else {
                        map = null;
                    }
                    // Null here means code 0 arrived without a valid report; the caller gets no
                    // error in that case.
                    resultCallback.onResult(map);
                    break;
                }
            case 1:
                ResultCallback resultCallback2 = this.callback;
                // Code 0 means the session stopped; any other code is reported as
                // ALWAYS_ON_MANAGED, asking the user to turn off system Always-on VPN first.
                if (i == 0) {
                    resultCallback2.onResult(null);
                    break;
                }
                resultCallback2.onError("ALWAYS_ON_MANAGED", "Disable system Always-on VPN before stopping this session", null);
                break;
            default:
                this.callback.onResult(null);
                break;
        }
    }
}

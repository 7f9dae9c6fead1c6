/*
 * Resets the shared state after a start that found no usable profile. A running session keeps its
 * state; otherwise the profile is forgotten and the notification removed.
 */
package core;

import android.app.NotificationManager;

import app.status.ConnectionStateHolder;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

public final class ServiceCleanup {
    private ServiceCleanup() {
    }

    public static void resetState(XrayVPNService service) {
        synchronized (service.actionState) {
            if (service.actionState.active) {
                return;
            }
        }
        service.configuredProfile = null;
        service.activeProfile = null;
        ConnectionStateHolder.profile = null;
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(XrayVPNService.NOTIFICATION_ID);
        }
    }
}

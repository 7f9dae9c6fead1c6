/*
 * Static helpers that each make one platform call with fixed arguments: marking a
 * VpnService.Builder as unmetered, putting the Xray service in the foreground, and passing a raw
 * DNS query to DnsResolver.
 */
package app.proxy;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.net.DnsResolver;
import android.net.Network;
import android.net.VpnService;
import android.os.CancellationSignal;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.concurrent.Executor;

/**
 * Thin wrappers around platform calls used by the VPN service.
 */
public abstract class VpnCompat {

    public static void setUnmetered(VpnService.Builder builder) {
        // This only changes the builder, so it must be called before the builder establishes the
        // interface.
        builder.setMetered(false);
    }

    public static void showForeground(XrayVPNService service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    public static void queryDns(
            DnsResolver resolver,
            Network network,
            byte[] query,
            Executor executor,
            CancellationSignal signal,
            DnsResolver.Callback<byte[]> callback
    ) {
        // Flags are 0, so the resolver's default behaviour is used; the answer or error goes to
        // callback through executor, and signal can cancel the query.
        resolver.rawQuery(
                network,
                query,
                0,
                executor,
                signal,
                callback
        );
    }
}

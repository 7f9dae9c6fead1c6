/*
 * Runs one short job on the VPN service, chosen by action. The jobs are preparing ProbeSocketHook
 * in the no-backup directory, reading whether the keyguard is locked, sending the TUN descriptor
 * to whatever listens on tunSocketFile, and stopping the core with or without stopping the
 * service. invoke() returns the keyguard state as a Boolean; the other jobs return Unit.INSTANCE. Checked
 * exceptions from the socket calls leave it unchanged through rethrow.
 */
package app.proxy;

import kotlin.io.CloseableKt;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.io.File;
import java.io.FileDescriptor;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Service actions selected by {@code action}.
 */
public final class ServiceActionTask implements Function0 {
    /**
     * 0 prepares ProbeSocketHook, 1 to 3 read the keyguard state in the same way, 4 sends the TUN
     * descriptor, 5 stops the core and the service, and any other value stops only the core.
     */
    public final int action;
    public final XrayVPNService service;

    public ServiceActionTask(XrayVPNService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        try {
            XrayVPNService xrayVPNService = this.service;
            switch (this.action) {
                case 0: {
                    File noBackupFilesDir = xrayVPNService.getNoBackupFilesDir();
                    ProbeSocketHook.prepare(noBackupFilesDir);
                    return Unit.INSTANCE;
                }
                case 1: {
                    Context context = xrayVPNService;
                    // True when the keyguard is locked; actions 1, 2 and 3 return the same value.
                    return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
                }
                case 2: {
                    Context context = xrayVPNService;
                    return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
                }
                case 3: {
                    Context context = xrayVPNService;
                    return context.getSystemService(KeyguardManager.class).isKeyguardLocked();
                }
                case 4: {
                    // Sends the TUN descriptor over the filesystem socket at tunSocketFile.
                    LocalSocket s = new LocalSocket();
                    try {
                        File file = xrayVPNService.tunSocketFile;
                        // Both tunSocketFile and tunInterface must be set before this action runs;
                        // if either is null, it throws before anything is sent.
                        if (file == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        s.connect(new LocalSocketAddress(file.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                        // Reads on this socket block for at most one second.
                        s.setSoTimeout(1000);
                        ParcelFileDescriptor parcelFileDescriptor = xrayVPNService.tunInterface;
                        if (parcelFileDescriptor == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        // The descriptor travels with the next write, so one byte is written to
                        // carry it. The list is cleared afterwards so that later writes send no
                        // descriptor, and shutting down output tells the peer that nothing more
                        // follows.
                        s.setFileDescriptorsForSend(new FileDescriptor[]{parcelFileDescriptor.getFileDescriptor()});
                        s.getOutputStream().write(32);
                        s.setFileDescriptorsForSend(null);
                        s.shutdownOutput();
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(s, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(s, null);
                    return Unit.INSTANCE;
                }
                case 5: {
                    // The core is stopped first, before the service is asked to end.
                    xrayVPNService.stopCore();
                    xrayVPNService.stopSelf();
                    return Unit.INSTANCE;
                }
                default: {
                    xrayVPNService.stopCore();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

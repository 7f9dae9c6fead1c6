// Stand-in for the system side of VpnService on this machine: establish gives a file-backed descriptor as the TUN device
// (the app cannot create one here), and protect accepts an open socket descriptor and records it.
package vpnhost;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VpnHost {
    public static final Set<Integer> PROTECTED = ConcurrentHashMap.newKeySet();

    private VpnHost() {
    }

    public static ParcelFileDescriptor establish(File directory) throws IOException {
        return ParcelFileDescriptor.open(new File(directory, "tun0"), ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    public static boolean protect(int fd) {
        try {
            if (!Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd)).toString().startsWith("socket:")) {
                return false;
            }
        } catch (IOException closed) {
            return false;
        }
        PROTECTED.add(fd);
        return true;
    }
}

/*
 * Bound reference to VpnService.protect(int) on receiver: g(fd) protects the socket descriptor fd.
 * The other constructor arguments describe the reference (owner, name, signature) and are unused.
 */
package reference;

import android.net.VpnService;

public final class ProtectReference implements w3.l_2 {
    public final VpnService receiver;

    public ProtectReference(int arity, VpnService receiver, Class owner, String name, String signature, int flags, int variant) {
        this.receiver = receiver;
    }

    @Override
    public final Object g(Object fd) {
        return receiver.protect(((Integer) fd).intValue());
    }
}

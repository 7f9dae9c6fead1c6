/*
 * Bound reference to VpnService.protect(int) on receiver: invoke(fd) protects the socket descriptor fd.
 * The other constructor arguments describe the reference (owner, name, signature) and are unused.
 */
package reference;

import android.net.VpnService;
import kotlin.jvm.functions.Function1;

public final class ProtectReference implements Function1 {
    public final VpnService receiver;

    public ProtectReference(int arity, VpnService receiver, Class owner, String name, String signature, int flags, int variant) {
        this.receiver = receiver;
    }

    @Override
    public final Object invoke(Object fd) {
        return receiver.protect(((Integer) fd).intValue());
    }
}

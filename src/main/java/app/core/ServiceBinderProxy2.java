/*
 * Binder proxy that implements BinderInterface and hands its binder, string and int unchanged to
 * BinderProxyBase.
 */
package app.core;

import android.os.IBinder;
import app.ipc.BinderProxyBase;

public final class ServiceBinderProxy2 extends BinderProxyBase implements BinderInterface {
    public ServiceBinderProxy2(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

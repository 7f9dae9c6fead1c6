package app.ipc;

import android.os.IBinder;
import android.os.IInterface;

/** Base of the AIDL proxies: the remote binder, its interface descriptor and the first transaction code. */
public class BinderProxyBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int firstCall;

    public BinderProxyBase(IBinder remote, String descriptor, int firstCall) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.firstCall = firstCall;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}

package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Base of the AIDL stubs: a local Binder registered under its descriptor when one is given. */
public class BinderStubBase extends Binder implements IInterface {
    public final int flags;

    public BinderStubBase(String descriptor, int flags) {
        this.flags = flags;
        if (descriptor != null) {
            attachInterface(this, descriptor);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}

// Stand-in for an AIDL proxy base class (remote binder, interface descriptor) of an outside library.
package X1;

import android.os.IBinder;
import android.os.IInterface;

public class a_2 implements IInterface {
    public final IBinder a;
    public final String b;
    public final int c;

    public a_2(IBinder remote, String descriptor, int code) {
        this.a = remote;
        this.b = descriptor;
        this.c = code;
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }
}

/*
 * Adds nothing to BinderProxyBase; the constructor forwards all three arguments unchanged.
 */
package app.core;

import android.os.IBinder;
import app.ipc.BinderProxyBase;

public final class ServiceBinderProxy extends BinderProxyBase {
  public ServiceBinderProxy(IBinder binder, String s, int i) {
    super(binder, s, i);
  }
}

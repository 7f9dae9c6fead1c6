/*
 * Adds nothing to X1.a_2; the constructor forwards all three arguments unchanged.
 */
package app.core;

import android.os.IBinder;

public final class ServiceBinderProxy extends X1.a_2 {
  public ServiceBinderProxy(IBinder binder, String s, int i) {
    super(binder, s, i);
  }
}

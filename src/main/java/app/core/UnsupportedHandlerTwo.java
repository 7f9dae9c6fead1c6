/*
 * A stateless singleton whose `a` always throws C.l_2.f of its first argument and never uses the
 * second.
 */
package app.core;

import app.core.M_2;
import app.core.P_2;
import app.core.Q_2;

public final class UnsupportedHandlerTwo implements k2.d_2 {

  public static final UnsupportedHandlerTwo INSTANCE = new UnsupportedHandlerTwo();

  @Override
  public final void a(Object obj, Object obj2) {
    throw C.l_2.f(obj);
  }

  static {
    // Runs once at class initialization, for M_2 numbers 1 and 2.
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(1, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(2, P_2.DEFAULT)));
  }
}

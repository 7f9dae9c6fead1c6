/*
 * A stateless singleton whose `a` always throws C.l_2.f of its first argument.
 */
package app.core;

import app.core.M_2;
import app.core.P_2;
import app.core.Q_2;

public final class UnsupportedHandlerOne implements k2.d_2 {

  public static final UnsupportedHandlerOne INSTANCE = new UnsupportedHandlerOne();

  @Override
  public final void a(Object obj, Object obj2) {
    throw C.l_2.f(obj);
  }

  static {
    // Runs once at class initialization, for M_2 number 1 only.
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(1, P_2.DEFAULT)));
  }
}

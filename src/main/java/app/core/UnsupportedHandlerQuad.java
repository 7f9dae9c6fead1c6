/*
 * A stateless singleton implementing k2.d_2 whose `a` unconditionally throws what C.l_2.f builds
 * from the first argument.
 */
package app.core;

import app.core.M_2;
import app.core.P_2;
import app.core.Q_2;

public final class UnsupportedHandlerQuad implements k2.d_2 {

  public static final UnsupportedHandlerQuad INSTANCE = new UnsupportedHandlerQuad();

  @Override
  public final void a(Object obj, Object obj2) {
    throw C.l_2.f(obj);
  }

  static {
    // Runs once at class initialization, after INSTANCE, for M_2 numbers 1 to 4, each with
    // P_2.DEFAULT.
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(1, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(2, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(3, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(4, P_2.DEFAULT)));
  }
}

/*
 * A stateless singleton implementing k2.d_2 whose `a` never completes normally: it throws whatever
 * C.l_2.f yields for the first argument.
 */
package app.core;

import app.core.M_2;
import app.core.P_2;
import app.core.Q_2;

public final class UnsupportedHandlerFour implements k2.d_2 {

  public static final UnsupportedHandlerFour INSTANCE = new UnsupportedHandlerFour();

  @Override
  public final void a(Object obj, Object obj2) {
    throw C.l_2.f(obj);
  }

  static {
    // Runs once during class initialization, after INSTANCE is set, for M_2 numbers 1 to 4 with
    // P_2.DEFAULT.
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(1, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(2, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(3, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(4, P_2.DEFAULT)));
  }
}

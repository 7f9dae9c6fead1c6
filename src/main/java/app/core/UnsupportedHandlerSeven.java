/*
 * A stateless singleton whose callback `a` never returns normally. It always throws the throwable
 * that C.l_2.f builds from the first argument and ignores the second.
 */
package app.core;

import app.core.M_2;
import app.core.P_2;
import app.core.Q_2;

public final class UnsupportedHandlerSeven implements k2.d_2 {

  public static final UnsupportedHandlerSeven INSTANCE = new UnsupportedHandlerSeven();

  @Override
  public final void a(Object obj, Object obj2) {
    throw C.l_2.f(obj);
  }

  static {
    // This block runs once at class initialization, after INSTANCE exists. It pairs Q_2.class with
    // M_2 values numbered 1 through 7, each using P_2.DEFAULT, and passes each result of C.l_2.n
    // to C.l_2.v.
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(1, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(2, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(3, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(4, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(5, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(6, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(7, P_2.DEFAULT)));
  }
}

/*
 * A stateless singleton whose `a` always throws what C.l_2.f returns for the first argument; the
 * second argument is ignored.
 */
package app.core;

import app.core.M_2;
import app.core.P_2;
import app.core.Q_2;

public final class UnsupportedHandlerThree implements k2.d_2 {

  public static final UnsupportedHandlerThree INSTANCE = new UnsupportedHandlerThree();

  @Override
  public final void a(Object obj, Object obj2) {
    throw C.l_2.f(obj);
  }

  static {
    // Runs once after INSTANCE is built, registering M_2 numbers 1 to 3 against Q_2.class.
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(1, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(2, P_2.DEFAULT)));
    C.l_2.v(C.l_2.n(Q_2.class, new M_2(3, P_2.DEFAULT)));
  }
}

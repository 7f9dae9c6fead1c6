/*
 * A stateless singleton whose `handle` always throws what LocaleUtil.throwUnsupported returns for the first argument; the
 * second argument is ignored.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerThree implements KeyValueHandler {

  public static final UnsupportedHandlerThree INSTANCE = new UnsupportedHandlerThree();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // Runs once after INSTANCE is built, registering TagConfig numbers 1 to 3 against Tag.class.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, IntEncoding.DEFAULT)));
  }
}

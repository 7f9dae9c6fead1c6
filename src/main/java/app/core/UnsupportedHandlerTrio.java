/*
 * A stateless singleton whose `handle` always throws LocaleUtil.throwUnsupported of its first argument and leaves the
 * second unused.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerTrio implements KeyValueHandler {

  public static final UnsupportedHandlerTrio INSTANCE = new UnsupportedHandlerTrio();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // Runs once after INSTANCE exists, handing LocaleUtil.register the results for TagConfig numbers 1 to 3.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, IntEncoding.DEFAULT)));
  }
}

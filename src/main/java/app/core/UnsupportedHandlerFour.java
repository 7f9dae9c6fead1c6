/*
 * A stateless singleton implementing KeyValueHandler whose `handle` never completes normally: it throws whatever
 * LocaleUtil.throwUnsupported yields for the first argument.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerFour implements KeyValueHandler {

  public static final UnsupportedHandlerFour INSTANCE = new UnsupportedHandlerFour();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // Runs once during class initialization, after INSTANCE is set, for TagConfig numbers 1 to 4 with
    // IntEncoding.DEFAULT.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(4, IntEncoding.DEFAULT)));
  }
}

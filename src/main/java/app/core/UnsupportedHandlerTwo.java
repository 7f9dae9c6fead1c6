/*
 * A stateless singleton whose `handle` always throws LocaleUtil.throwUnsupported of its first argument and never uses the
 * second.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerTwo implements KeyValueHandler {

  public static final UnsupportedHandlerTwo INSTANCE = new UnsupportedHandlerTwo();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // Runs once at class initialization, for TagConfig numbers 1 and 2.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
  }
}

/*
 * A stateless singleton whose `handle` always throws LocaleUtil.throwUnsupported of its first argument.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerOne implements KeyValueHandler {

  public static final UnsupportedHandlerOne INSTANCE = new UnsupportedHandlerOne();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // Runs once at class initialization, for TagConfig number 1 only.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
  }
}

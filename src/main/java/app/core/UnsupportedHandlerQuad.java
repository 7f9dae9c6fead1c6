/*
 * A stateless singleton implementing KeyValueHandler whose `handle` unconditionally throws what LocaleUtil.throwUnsupported builds
 * from the first argument.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerQuad implements KeyValueHandler {

  public static final UnsupportedHandlerQuad INSTANCE = new UnsupportedHandlerQuad();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // Runs once at class initialization, after INSTANCE, for TagConfig numbers 1 to 4, each with
    // IntEncoding.DEFAULT.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(4, IntEncoding.DEFAULT)));
  }
}

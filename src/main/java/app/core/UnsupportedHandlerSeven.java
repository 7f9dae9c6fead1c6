/*
 * A stateless singleton whose callback `handle` never returns normally. It always throws the throwable
 * that LocaleUtil.throwUnsupported builds from the first argument and ignores the second.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class UnsupportedHandlerSeven implements KeyValueHandler {

  public static final UnsupportedHandlerSeven INSTANCE = new UnsupportedHandlerSeven();

  @Override
  public final void handle(Object obj, Object obj2) {
    throw LocaleUtil.throwUnsupported(obj);
  }

  static {
    // This block runs once at class initialization, after INSTANCE exists. It pairs Tag.class with
    // TagConfig values numbered 1 through 7, each using IntEncoding.DEFAULT, and passes each result of LocaleUtil.bind
    // to LocaleUtil.register.
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(4, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(5, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(6, IntEncoding.DEFAULT)));
    LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(7, IntEncoding.DEFAULT)));
  }
}

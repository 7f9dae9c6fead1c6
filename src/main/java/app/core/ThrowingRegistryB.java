/*
 * Singleton KeyValueHandler. Class initialization first creates INSTANCE, then makes three
 * LocaleUtil.register calls binding Tag.class to TagConfig 1 through 3 with IntEncoding.DEFAULT.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class ThrowingRegistryB implements KeyValueHandler {
    public static final ThrowingRegistryB INSTANCE = new ThrowingRegistryB();

    static {
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, IntEncoding.DEFAULT)));
    }

    @Override
    public final void handle(Object key, Object value) {
        // This never returns normally. It throws what LocaleUtil.throwUnsupported gives for the
        // key and ignores value.
        throw LocaleUtil.throwUnsupported(key);
    }
}

/*
 * Singleton KeyValueHandler. Class initialization creates INSTANCE, then registers Tag.class
 * bindings for TagConfig 1 and 2 with IntEncoding.DEFAULT.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class ThrowingRegistryC implements KeyValueHandler {
    public static final ThrowingRegistryC INSTANCE = new ThrowingRegistryC();

    static {
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, IntEncoding.DEFAULT)));
    }

    @Override
    public final void handle(Object key, Object value) {
        // This never returns normally. It throws what LocaleUtil.throwUnsupported gives for the
        // key and ignores value.
        throw LocaleUtil.throwUnsupported(key);
    }
}

/*
 * Singleton KeyValueHandler whose class initialization creates INSTANCE and then registers one
 * Tag.class binding, TagConfig 1 with IntEncoding.DEFAULT.
 */
package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class ThrowingRegistryG implements KeyValueHandler {
    public static final ThrowingRegistryG INSTANCE = new ThrowingRegistryG();

    static {
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, IntEncoding.DEFAULT)));
    }

    @Override
    public final void handle(Object key, Object value) {
        // This never returns normally. It throws what LocaleUtil.throwUnsupported gives for the
        // key.
        throw LocaleUtil.throwUnsupported(key);
    }
}

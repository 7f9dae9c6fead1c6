package app.core;

import app.dispatch.LocaleUtil;
import app.encoding.KeyValueHandler;

public final class ThrowingRegistryA implements KeyValueHandler {
    public static final ThrowingRegistryA INSTANCE = new ThrowingRegistryA();

    static {
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(1, CharFilter.DEFAULT)));
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(2, CharFilter.DEFAULT)));
        LocaleUtil.register(LocaleUtil.bind(Tag.class, new TagConfig(3, CharFilter.DEFAULT)));
    }

    @Override
    public final void handle(Object key, Object value) {
        throw LocaleUtil.throwUnsupported(key);
    }
}

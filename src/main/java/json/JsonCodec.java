/*
 * Reflective JSON codec for profiles and options (in OptionsCodec's shape); hands on to Gson (nulls are left out).
 */
package json;

import app.core.OptionsCodec;
import app.proxy.NativeVlessOptions;
import com.google.gson.Gson;

public final class JsonCodec {
    public final Gson gson = new Gson();

    public final String encode(Object value) {
        return gson.toJson(value instanceof NativeVlessOptions ? OptionsCodec.toMap((NativeVlessOptions) value) : value);
    }

    public final Object decode(Class type, String json) {
        return gson.fromJson(json, type);
    }
}

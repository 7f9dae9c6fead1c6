// Stand-in for a Gson codec (hands on to Gson: b = fromJson).
package p2;

import com.google.gson.Gson;

public final class n_2 {
    public final Gson gson = new Gson();

    public final Object b(Class type, String json) {
        return gson.fromJson(json, type);
    }
}

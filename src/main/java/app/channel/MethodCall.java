package app.channel;

import java.util.Map;

import org.json.JSONObject;

/** A method call from the Flutter side: its name and its arguments (a Map or a JSONObject). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // Returns the named argument, or null when it is absent or the arguments are not keyed.
    public Object argument(String key) {
        if (this.arguments instanceof Map) {
            return ((Map) this.arguments).get(key);
        }
        if (this.arguments instanceof JSONObject) {
            return ((JSONObject) this.arguments).opt(key);
        }
        if (this.arguments == null) {
            return null;
        }
        throw new ClassCastException("arguments are neither a Map nor a JSONObject");
    }
}

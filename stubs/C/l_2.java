// Stand-in for an outside encoder library's descriptor helpers (twin of app.dispatch.LocaleUtil bind/register/throwUnsupported).
package C;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class l_2 {
    private l_2() {
    }

    public static RuntimeException f(Object value) {
        return new IllegalStateException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    public static Map n(Class type, Object property) {
        HashMap properties = new HashMap();
        properties.put(type, property);
        return properties;
    }

    public static Map v(Object properties) {
        return Collections.unmodifiableMap(new HashMap((Map) properties));
    }
}

// Stand-in for WorkManager's Data: the input values by key.
package androidx.work;

import java.util.Map;

public final class Data {
    public final Map<String, Object> a;

    public Data(Map<String, Object> values) {
        this.a = values;
    }
}

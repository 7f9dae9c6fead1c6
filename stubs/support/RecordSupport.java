// Stand-in for Gson's ReflectionHelper.RecordHelper.
package support;

public final class RecordSupport {
    public boolean isRecord(Class type) {
        return type.isRecord();
    }
}

// Stand-in for androidx.tracing's TraceApi level check.
package tracing;

import android.os.Build;

public final class TraceHelper {
    public static final int LEVEL = Build.VERSION.SDK_INT;

    private TraceHelper() {
    }
}

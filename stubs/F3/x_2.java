// Stand-in for kotlinx.coroutines.JobSupportKt (hands on to kotlinx-coroutines).
package F3;

import kotlinx.coroutines.JobSupportKt;

public final class x_2 {
    public static final Object d = JobSupportKt.COMPLETING_WAITING_CHILDREN;

    private x_2() {
    }

    public static Object o(Object state) {
        return JobSupportKt.unboxState(state);
    }
}

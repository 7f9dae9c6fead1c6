/*
 * Completes a task from a Status. If field a is zero or less, the source gets obj as its result.
 * Otherwise the task fails with a ResolvableApiException when field c is non-null, and with a
 * plain ApiException when it is null.
 */
package app.core;

import app.tasks.ApiException;
import app.tasks.CompletionWrapper;
import app.tasks.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public abstract class ApiResultDispatcher {
    public static void dispatchStatus(Status status, Object obj, CompletionWrapper taskCompletionSource) {
        int i = status.a;
        if (i <= 0) {
            taskCompletionSource.source.setResult(obj);
        } else {
            taskCompletionSource.fail(status.c != null ? new ResolvableApiException(status) : new ApiException(status));
        }
    }
}

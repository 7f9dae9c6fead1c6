package app.tasks;

import com.google.android.gms.common.api.Status;

/** A failed Play services status, with "code: message" as its message. */
public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        super(status.a + ": " + (status.b != null ? status.b : ""));
        this.status = status;
    }
}

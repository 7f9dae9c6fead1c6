package app.tasks;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;

/** An ApiException whose status carries a resolution the user can start. */
public class ResolvableApiException extends ApiException {
    public ResolvableApiException(Status status) {
        super(status);
    }

    public PendingIntent getResolution() {
        return this.status.c;
    }
}

package app.core;

import kotlin.ResultKt;

/** Same as ResultKt.createFailure: both names box the throwable as a failed result value and log nothing. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static Object createFailure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static Object log(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}

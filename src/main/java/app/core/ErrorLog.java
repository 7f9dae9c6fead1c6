package app.core;

/** Same as N5: both names box the throwable as a failed result value and log nothing. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static Object createFailure(Throwable exception) {
        return N5.a(exception);
    }

    public static Object log(Throwable exception) {
        return N5.a(exception);
    }
}

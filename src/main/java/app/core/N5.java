package app.core;

import app.result.Failure;

/** Boxes a throwable as a failed result value (a j3.c_2, results.Failure and app.result.Failure). */
public final class N5 {
    private N5() {
    }

    public static Object a(Throwable exception) {
        return new Failure(exception);
    }
}

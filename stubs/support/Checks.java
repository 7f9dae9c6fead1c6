// Stand-in for androidx.core's Preconditions.checkState.
package support;

public final class Checks {
    private Checks() {
    }

    /**
     * Message comes before the condition, unlike androidx.core.
     */
    public static void checkState(Object message, boolean expression) {
        if (!expression) {
            throw message == null ? new IllegalStateException() : new IllegalStateException(String.valueOf(message));
        }
    }
}

// Stand-in for WorkManager's ListenableWorker.Result.retry().
package workcore;

public final class RetryOutcome {
    @Override
    public String toString() {
        return "Retry";
    }
}

// Stand-in for WorkManager's ListenableWorker.Result.failure().
package workcore;

public final class ProbeStage {
    @Override
    public String toString() {
        return "Failure";
    }
}

// Stand-in for a kotlinx.coroutines Job handle (hands on to the wrapped kotlinx Job).
package coroutines;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class WorkJob {
    public final Job job;

    public WorkJob(Job job) {
        this.job = job;
    }

    public void cancel(CancellationException cause) {
        this.job.cancel(cause);
    }
}

// Stand-in for CameraX's posted completer tasks: kind 2 fetches availability data, kind 8 ends a shutdown.
package cameraimpl;

import actions.AvailabilitySource;
import futures.Completion;

public final class Task implements Runnable {
    public final int kind;
    public final Object target;
    public final Completion completer;

    public Task(int kind, Object target, Completion completer) {
        this.kind = kind;
        this.target = target;
        this.completer = completer;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2:
                this.completer.set(((AvailabilitySource) this.target).value);
                return;
            default:
                this.completer.set(null);
        }
    }
}

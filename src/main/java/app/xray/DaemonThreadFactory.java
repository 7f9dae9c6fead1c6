/*
 * Creates daemon threads, so they never keep the process alive. Threads are named for the
 * readiness deadline timer when variant is 0, and for protection requests for any other variant.
 */
package app.xray;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    public final int variant;

    public DaemonThreadFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public final Thread newThread(Runnable target) {
        switch (variant) {
            case 0: {
                Thread thread = new Thread(target, "xray-startup-readiness-deadline");
                thread.setDaemon(true);
                return thread;
            }
            default: {
                Thread thread = new Thread(target, "xray-protection-request");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}

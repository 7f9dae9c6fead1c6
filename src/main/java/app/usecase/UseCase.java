/*
 * A use case owner that can be reset by name: it logs, keeps its registry, and lets the concrete
 * owner detach, refresh, notify and reopen.
 */
package app.usecase;

import android.util.Log;

public abstract class UseCase {
    public final UseCaseRegistry useCases = new UseCaseRegistry();
    public volatile UseCaseState state;

    public final void log(String message, Throwable error) {
        Log.d("UseCase", message, error);
    }

    public abstract void detach();

    public abstract void refresh();

    public abstract void notifyChanged();

    public abstract void open();
}

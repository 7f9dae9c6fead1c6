// Stand-in for WorkManager's WorkerFactory default fallback: builds a worker class by name.
package androidx.work;

import android.content.Context;

public final class WorkerFactory {
    public static ListenableWorker create(Context context, String className, WorkerParameters parameters) {
        try {
            Class<?> type = Class.forName(className);
            return (ListenableWorker) type.getDeclaredConstructor(Context.class, WorkerParameters.class).newInstance(context, parameters);
        } catch (Throwable e) {
            Logger.get().error("WM-WorkerFactory", "Could not instantiate " + className);
            return null;
        }
    }
}

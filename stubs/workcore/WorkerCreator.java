// Stand-in for WorkManager's WorkerFactory default fallback: builds a worker class by name.
package workcore;

import android.content.Context;

import androidx.work.WorkerParameters;

public final class WorkerCreator {
    public static ProbeException create(Context context, String className, WorkerParameters parameters) {
        try {
            Class<?> type = Class.forName(className);
            return (ProbeException) type.getDeclaredConstructor(Context.class, WorkerParameters.class).newInstance(context, parameters);
        } catch (Throwable e) {
            Settings.get().error("WM-WorkerFactory", "Could not instantiate " + className);
            return null;
        }
    }
}

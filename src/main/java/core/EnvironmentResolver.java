/*
 * Resolves an "env:NAME" value the way the Xray worker would see it: this process's environment
 * with the worker's own additions (EnvSetup). Null when NAME is unset.
 */
package core;

import android.content.Context;

import app.core.EnvSetup;

import java.util.HashMap;
import java.util.Map;

public final class EnvironmentResolver {
    private EnvironmentResolver() {
    }

    public static String resolve(Context context, String name) {
        Map<String, String> environment = new HashMap<>(System.getenv());
        EnvSetup.apply(context, environment, null);
        return environment.get(name);
    }
}

package app.probe;

import workcore.Settings;

/** Logger used by the state store; hands each line to the library logger at debug level. */
public final class ProbeStage {
    private static final ProbeStage INSTANCE = new ProbeStage();

    public static ProbeStage get() {
        return INSTANCE;
    }

    public void log(String tag, String message) {
        Settings.get().debug(tag, message);
    }
}

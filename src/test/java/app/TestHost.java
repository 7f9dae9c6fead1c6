package app;

import android.app.Application;
import java.io.File;
import java.security.Security;
import keystore.SoftKeyStoreProvider;
import org.robolectric.RuntimeEnvironment;

// The host setup that tests and the example share: the core stand-in's folder as nativeLibraryDir, and the
// software AndroidKeyStore provider (registered once per Robolectric sandbox).
public final class TestHost {
    private TestHost() {
    }

    public static Application application() {
        Application application = RuntimeEnvironment.getApplication();
        application.getApplicationInfo().nativeLibraryDir = new File("stubs").getAbsolutePath();
        if (!(Security.getProvider("AndroidKeyStore") instanceof SoftKeyStoreProvider)) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new SoftKeyStoreProvider());
        }
        return application;
    }
}

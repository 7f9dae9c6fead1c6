package app;

import android.app.Application;
import android.system.ErrnoException;
import android.system.OsConstants;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import keystore.SoftKeyStoreProvider;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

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

    // Os.symlink (native, so a no-op under Robolectric) made on the real file system; registered in
    // robolectric.properties.
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class Links extends ShadowLinux {
        @Implementation
        protected void symlink(String target, String link) throws ErrnoException {
            try {
                Files.createSymbolicLink(Paths.get(link), Paths.get(target));
            } catch (IOException e) {
                throw new ErrnoException("symlink", e instanceof FileAlreadyExistsException ? OsConstants.EEXIST : OsConstants.EIO);
            }
        }
    }
}

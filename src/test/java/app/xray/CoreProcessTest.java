package app.xray;

import android.app.Application;
import android.system.Os;
import app.TestHost;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreProcessTest {
    @Test
    public void probe() throws Exception {
        Application app = TestHost.application();
        System.out.println("ASSETS " + Arrays.toString(app.getAssets().list("")));
        File d = app.getFilesDir(); d.mkdirs();
        new File(d, "t").createNewFile();
        Os.symlink("t", new File(d, "l").getAbsolutePath());
        System.out.println("LINK " + new File(d, "l").exists() + " " + java.nio.file.Files.isSymbolicLink(new File(d, "l").toPath()));
        try { Os.symlink("t", new File(d, "l").getAbsolutePath()); } catch (android.system.ErrnoException e) { System.out.println("ERRNO " + e.errno + " " + android.system.OsConstants.EEXIST); }
        System.out.println("NLD " + app.getApplicationInfo().nativeLibraryDir + " nobackup " + app.getNoBackupFilesDir());
    }
}

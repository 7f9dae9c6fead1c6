/*
 * Runs the bundled core under Robolectric. checkConfig has it validate a config,
 * NativeRuntimeConfig writes private runtime files that ProcessStarter passes to a core started in
 * check mode, and ProcessMonitor passes on an exit only for a process still held. Service-side
 * tasks remove stale validation files and hand exits to a queue, and BackgroundTask mode 4 links
 * bundled geo data files into the files directory.
 */
package app.xray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import app.TestHost;
import app.proxy.ServiceActionTask;
import app.proxy.ServiceQueue;
import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import kotlin.io.FilesKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import startup.ManagedInboundResult;

@RunWith(RobolectricTestRunner.class)
public class CoreProcessTest {
    private final Application app = TestHost.application();

    /**
     * A minimal config: one SOCKS inbound on loopback with no authentication on the given port,
     * and a freedom outbound.
     */
    private static String config(int port) {
        return "{\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + port
                + ",\"protocol\":\"socks\",\"settings\":{\"auth\":\"noauth\"}}],\"outbounds\":[{\"protocol\":\"freedom\"}]}";
    }

    @Test
    public void checkConfigAsksTheCoreAndMarkPhaseRecords() throws Exception {
        // A valid config passes and an unknown outbound protocol fails; either way, checkConfig
        // must leave nothing behind in the no-backup directory.
        assertTrue(ConfigJsonUtils.checkConfig(app, config(1080), false, null));
        assertFalse(ConfigJsonUtils.checkConfig(app, "{\"outbounds\":[{\"protocol\":\"nope\"}]}", false, null));
        assertEquals(0, app.getNoBackupFilesDir().list().length);
        // markPhase appends the phase name and a newline to the events log in the files directory.
        ConfigJsonUtils.markPhase(app, NetworkProtocol.DELAY_COMPLETE);
        assertEquals("DELAY_COMPLETE\n", FilesKt.readText(new File(app.getFilesDir(), "flutter_vless_events_v2.log"), StandardCharsets.UTF_8));
    }

    @Test
    public void specRuntimeIsCheckedThroughNativeRouting() throws Exception {
        NativeRuntimeConfig runtime = new NativeRuntimeConfig(config(1080).getBytes(StandardCharsets.UTF_8), "{}".getBytes(StandardCharsets.UTF_8));
        // createFiles accepts only the "xray" name and rejects any other.
        assertThrows(IllegalArgumentException.class, () -> runtime.createFiles(app.getNoBackupFilesDir(), "other"));
        PrivateRuntime files = runtime.createFiles(app.getNoBackupFilesDir(), "xray");
        // The spec file is created readable and writable by its owner only.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(files.specFile.toPath())));
        ManagedInboundResult report = new ManagedInboundResult(0, false);
        // Mode 2 starts the core in check mode and records CORE_CHECK on the report through the
        // BackgroundTask it was given.
        Process process = (Process) new ProcessStarter(app, runtime, null, new BackgroundTask(3, report), 2).invoke(files);
        assertEquals(CoreStatus.CORE_CHECK, report.status);
        // readProcessOutput returns bytes only after a clean exit, so getting "Configuration OK."
        // here also means the check exited with zero.
        String output = new String(ProcessSupport.readProcessOutput(process, 1L, 0, null, 14), StandardCharsets.UTF_8);
        assertTrue(output, output.contains("Configuration OK."));
        // Closing the runtime files deletes both the config file and the spec file.
        files.close();
        assertFalse(files.configFile.exists() || files.specFile.exists());
    }

    @Test
    public void monitorLeavesAProcessNoLongerHeldUnreported() throws Exception {
        // A sh exit code is never negative, so if -2 is still there afterwards, the callback never
        // ran.
        int[] exit = {-2};
        Process replaced = new ProcessBuilder("sh", "-c", "exit 5").start();
        // The monitor is given a process that no owner holds, and the test expects its exit of 5
        // to go unreported.
        new ProcessMonitor(replaced, (id, code) -> exit[0] = code, 8L).run();
        assertEquals(-2, exit[0]);
    }

    @Test
    public void serviceSideTasksRunOnTheService() throws Exception {
        XrayVPNService service = Robolectric.buildService(XrayVPNService.class).get();
        // The modification time is set to 0, so this validation file counts as old, and task 3
        // with action 0 must delete it.
        File stale = new File(service.getNoBackupFilesDir(), "validate-" + UUID.randomUUID() + ".json");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        stale.setLastModified(0L);
        new ServiceTask(3, new ServiceActionTask(service, 0)).run();
        assertFalse(stale.exists());
        // A fresh exit queue lets the test count what the monitor posts: after shutdown and
        // waiting, exactly one completed task shows the exit went to the queue once.
        service.exitQueue = new ServiceQueue("exit");
        new ProcessMonitor(1L, service, new ProcessBuilder("sh", "-c", "exit 5").start()).run();
        service.exitQueue.executor.shutdown();
        assertTrue(service.exitQueue.executor.awaitTermination(2, TimeUnit.SECONDS));
        assertEquals(1, service.exitQueue.executor.getCompletedTaskCount());
    }

    @Test
    public void bundledGeoDatIsLinkedIntoFilesDir() throws Exception {
        // Builds a fake APK with three assets; only geoip.dat and geosite.dat are expected to be
        // linked, and other.dat is ignored.
        File apk = new File(app.getCacheDir(), "assets.apk");
        apk.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[]{"geoip.dat", "geosite.dat", "other.dat"}) {
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getAbsolutePath());
        // A geosite.dat that already exists must be left untouched, so linking skips files already
        // present.
        File kept = new File(app.getFilesDir(), "geosite.dat");
        kept.getParentFile().mkdirs();
        FilesKt.writeText(kept, "kept", StandardCharsets.UTF_8);
        // The wrapper swaps in the asset manager backed by the fake APK and otherwise behaves as
        // the application.
        new BackgroundTask(4, new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }).invoke();
        File geoip = new File(app.getFilesDir(), "geoip.dat");
        // geoip.dat becomes a symbolic link, and reading through it returns the asset's bytes.
        assertTrue(Files.isSymbolicLink(geoip.toPath()));
        assertEquals("geoip.dat", FilesKt.readText(geoip, StandardCharsets.UTF_8));
        assertEquals("kept", FilesKt.readText(kept, StandardCharsets.UTF_8));
        assertFalse(new File(app.getFilesDir(), "other.dat").exists());
    }
}

package com.github.tfox.flutter_vless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.TestHost;
import app.core.OptionsCodec;
import app.model.ServiceProfile;
import app.proxy.EncryptedProfileStore;
import app.proxy.NativeVlessOptions;
import app.proxy.OptionsFileStore;
import app.proxy.ProfileKind;
import app.proxy.QuickAccess;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import app.worker.ProcessHolder;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;
import org.robolectric.shadows.ShadowVpnService;

import q.g0_2;

// S10: the quick settings tile toggles the VPN through XrayVPNService's quick-access path, against a local
// VLESS server (a second v2ray with a freedom outbound) started here.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VlessTileServiceTest.TileHost.class)
public class VlessTileServiceTest {
    // The system side of TileService.startActivityAndCollapse(PendingIntent), which Robolectric lacks.
    @Implements(TileService.class)
    public static class TileHost extends ShadowTileService {
        @Implementation(minSdk = 34)
        protected void startActivityAndCollapse(PendingIntent intent) throws Exception {
            intent.send();
        }
    }

    private static final String REVISION = "0123456789abcdef0123456789abcdef";
    private Application app;
    private Process server;
    private ServiceController<XrayVPNService> vpn;
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = TestHost.application();
        ShadowVpnService.setPrepareResult(null);
        String id = UUID.randomUUID().toString();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        File config = new File(app.getCacheDir(), "vless-server.json");
        Files.write(config.toPath(), ("{\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + port + ",\"protocol\":\"vless\","
                + "\"settings\":{\"clients\":[{\"id\":\"" + id + "\"}],\"decryption\":\"none\"}}],"
                + "\"outbounds\":[{\"protocol\":\"freedom\"}]}").getBytes(StandardCharsets.UTF_8));
        server = new ProcessBuilder("v2ray", "-config", config.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        await("VLESS server", () -> {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        writeOptions("toggle");
        EncryptedProfileStore quick = new EncryptedProfileStore(app, ProfileKind.QUICK_ACCESS);
        quick.withFileLock(new g0_2(2, quick, new ServiceProfile("home", "{\"outbounds\":[{\"protocol\":\"vless\",\"settings\":"
                + "{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + port + ",\"users\":[{\"id\":\"" + id
                + "\",\"encryption\":\"none\"}]}]}}]}", 0)));
    }

    @After
    public void tearDown() {
        if (vpn != null) {
            vpn.destroy();
        }
        server.destroyForcibly();
    }

    @Test
    public void clicksStartThenStopTheVpn() throws Exception {
        VlessTileService tile = Robolectric.buildService(VlessTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals("Tunnel", tile.getQsTile().getLabel());
        tile.onClick();
        deliver();
        await("connected", () -> ConnectionStateHolder.state == ConnectionState.V2RAY_CONNECTED
                && tile.getQsTile().getState() == Tile.STATE_ACTIVE);
        Process worker = ProcessHolder.current;
        assertTrue(worker.isAlive());
        assertNull(vpn.get().pendingQuickAction);
        assertNotEquals(REVISION, new OptionsFileStore(app).loadOptions().revision);

        tile.onClick();
        deliver();
        await("stopped", () -> !worker.isAlive() && shadowOf(vpn.get()).isStoppedBySelf()
                && tile.getQsTile().getState() == Tile.STATE_INACTIVE);
    }

    @Test
    public void lockedKeyguardRefusesWhenUnlockIsRequired() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Robolectric.buildService(VlessTileService.class).create().get().onClick();
        deliver();
        await("service stopped", () -> shadowOf(vpn.get()).isStoppedBySelf());
        assertNull(ProcessHolder.current);
        assertNull(vpn.get().pendingQuickAction);
        assertEquals(ConnectionState.V2RAY_DISCONNECTED, ConnectionStateHolder.state);
    }

    @Test
    public void openAppModeOpensTheAppWithoutTheService() throws Exception {
        writeOptions("openApp");
        ComponentName main = new ComponentName(app, "app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        Robolectric.buildService(VlessTileService.class).create().get().onClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void writeOptions(String action) {
        new OptionsFileStore(app).writeOptions(OptionsCodec.encode(new NativeVlessOptions(null, new QuickAccess(true, "quickTile",
                "Tunnel", action, true, "flutter_vless_ic_quick_tile", "network", null), null, null, null, 61), REVISION));
    }

    // Robolectric's startForegroundService only records the intent: hand it to the (one) service instance.
    private void deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (vpn == null) {
            vpn = Robolectric.buildService(XrayVPNService.class, intent).create();
        }
        vpn.withIntent(intent).startCommand(0, ++startId);
    }

    // Runs the main looper (state broadcasts reach the tile there) until the condition holds.
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 15_000_000_000L; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue(what, System.nanoTime() < end);
        }
    }
}

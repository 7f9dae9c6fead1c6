package com.github.tfox.flutter_vless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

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
import org.robolectric.shadows.ShadowVpnService;

import q.g0_2;

// S10: the quick settings tile toggles the VPN through XrayVPNService's quick-access path, against a local
// VLESS server (a second v2ray with a freedom outbound) started here.
@RunWith(RobolectricTestRunner.class)
public class VlessTileServiceTest {
    private Application app;
    private Process server;
    private ServiceController<XrayVPNService> vpn;
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = TestHost.application();org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowVpnService.setPrepareResult(null);
        String id = UUID.randomUUID().toString();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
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
        new OptionsFileStore(app).writeOptions(OptionsCodec.encode(new NativeVlessOptions(null,
                new QuickAccess(true, "quickTile", "Tunnel", "toggle", true, "flutter_vless_ic_quick_tile", "network", null),
                null, null, null, 61), "0123456789abcdef0123456789abcdef"));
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
        tile.onStartListening();System.out.println("DBG opts "+new OptionsFileStore(app).loadOptions()+" prep "+android.net.VpnService.prepare(app));
        tile.onClick();
        deliver();
        await("connected", () -> ConnectionStateHolder.state == ConnectionState.V2RAY_CONNECTED);
        Process worker = ProcessHolder.current;
        assertTrue(worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals("Tunnel", tile.getQsTile().getLabel());

        tile.onClick();
        deliver();
        await("stopped", () -> !worker.isAlive() && ConnectionStateHolder.state == ConnectionState.V2RAY_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        await("service stopped", () -> shadowOf(vpn.get()).isStoppedBySelf());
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

    private void deliver() {
        Intent intent = shadowOf(app).getNextStartedService();System.out.println("DBG intent "+intent+" "+(intent==null?"":intent.getExtras()));
        if (vpn == null) {
            vpn = Robolectric.buildService(XrayVPNService.class, intent).create();
        }
        vpn.withIntent(intent).startCommand(0, ++startId);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 15_000_000_000L; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.nanoTime() >= end) { System.out.println("DBG state "+ConnectionStateHolder.state); try { System.out.println(new String(Files.readAllBytes(new File(TestHost.application().getFilesDir(), "flutter_vless_events_v2.log").toPath()))); } catch (Exception e) { System.out.println(e); } }
            assertTrue(what, System.nanoTime() < end);
        }
    }
}

/*
 * Checks the quick settings tile against a real service session. startAndStopFromTheApp attaches
 * the plug-in, starts a local VLESS server and runs one start and stop with quick-access options.
 * This leaves stored options and a service controller that later clicks reuse. A click's service
 * intent is only recorded, so deliver passes it to that controller, and await steps the main
 * looper until a condition holds or 15 seconds pass. The cases are a toggle that starts and then
 * stops the VPN, a locked keyguard refusing the toggle, and the openApp action launching the app
 * without the service.
 */
package com.github.tfox.flutter_vless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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

import app.proxy.OptionsFileStore;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;
import app.worker.ProcessHolder;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;
import org.robolectric.shadows.ShadowVpnService;

// The quick settings tile toggles the VPN through XrayVPNService's quick-access path. The app's side (the plug-in,
// driven as in Example) starts and stops a session with quick-access options first, which stores the options and the
// QUICK_ACCESS profile copy; the VLESS server (a second v2ray with a freedom outbound) is local.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VlessTileServiceTest.TileHost.class)
public class VlessTileServiceTest {
    // The system side of TileService.startActivityAndCollapse(PendingIntent), which Robolectric lacks.
    @Implements(TileService.class)
    public static class TileHost extends ShadowTileService {
        @Implementation(minSdk = 34)
        protected void startActivityAndCollapse(PendingIntent intent) throws Exception {
            // Sends the PendingIntent directly, so the activity or service it targets is recorded
            // as started.
            intent.send();
        }
    }

    private final Example engine = new Example();
    private Application app;

    private void startAndStopFromTheApp(String action) throws Exception {
        engine.attach();
        app = engine.activity.getApplication();
        // A null prepare result means VPN consent is already granted, so starting needs no consent
        // activity.
        ShadowVpnService.setPrepareResult(null);
        String id = UUID.randomUUID().toString();
        int port;
        // Bound only to find a free loopback port, which is released before the server starts.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        engine.targets(port, id);
        String profile = "{\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + port
                + ",\"users\":[{\"id\":\"" + id + "\",\"encryption\":\"none\"}]}]}}]}";
        // Quick-access options: the tile surface, its label and the click action under test.
        Map options = Example.args("quickAccess", Example.args("enabled", true, "surface", "quickTile", "label", "Tunnel", "action", action));
        // Start answers a map and stop answers null, so each test begins stopped with the options
        // stored.
        assertTrue(engine.call("start", Example.args("config", profile, "remark", "home", "options", options)) instanceof Map);
        assertNull(engine.call("stop", null));
    }

    @After
    public void tearDown() {
        engine.tearDown();
    }

    @Test
    public void clicksStartThenStopTheVpn() throws Exception {
        startAndStopFromTheApp("toggle");
        // The revision before any click, compared after the tile's start below.
        String revision = new OptionsFileStore(app).loadOptions().revision;
        VlessTileService tile = Robolectric.buildService(VlessTileService.class).create().get();
        tile.onStartListening();
        // The app's session is stopped at this point.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals("Tunnel", tile.getQsTile().getLabel());
        assertNotNull(tile.getQsTile().getIcon());
        // The click's service intent is only recorded; deliver runs it.
        tile.onClick();
        deliver();
        // Waits for both the global state and the tile, which updates when the state broadcast
        // reaches it.
        await("connected", () -> ConnectionStateHolder.state == ConnectionState.V2RAY_CONNECTED
                && tile.getQsTile().getState() == Tile.STATE_ACTIVE);
        // Kept so the stop below can be checked on this same process.
        Process worker = ProcessHolder.current;
        assertTrue(worker.isAlive());
        // The session started from the tile uses the app's stored profile remark.
        assertEquals("home", engine.service.get().activeProfile.remark);
        // Cleared once the quick action has been carried out.
        assertNull(engine.service.get().pendingQuickAction);
        // Starting from the tile stores a new options revision.
        assertNotEquals(revision, new OptionsFileStore(app).loadOptions().revision);

        tile.onClick();
        deliver();
        // Stopped means the worker process ended, the service stopped itself and the tile went
        // back to inactive.
        await("stopped", () -> !worker.isAlive() && shadowOf(engine.service.get()).isStoppedBySelf()
                && tile.getQsTile().getState() == Tile.STATE_INACTIVE);
    }

    @Test
    public void lockedKeyguardRefusesWhenUnlockIsRequired() throws Exception {
        startAndStopFromTheApp("toggle");
        // With the keyguard locked, a toggle click must be refused.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Robolectric.buildService(VlessTileService.class).create().get().onClick();
        deliver();
        // Refused means no quick action is left pending and no start is under way.
        await("refused", () -> engine.service.get().pendingQuickAction == null && !engine.service.get().starting);
        assertNull(ProcessHolder.current);
        assertEquals(ConnectionState.V2RAY_DISCONNECTED, ConnectionStateHolder.state);
    }

    @Test
    public void openAppModeOpensTheAppWithoutTheService() throws Exception {
        startAndStopFromTheApp("openApp");
        // Registers app.Main as the launcher activity, so the openApp action can resolve its
        // launch intent.
        ComponentName main = new ComponentName(app, "app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        Robolectric.buildService(VlessTileService.class).create().get().onClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // No service intent is sent.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // Robolectric's startForegroundService only records the intent: hand it to the service instance the app started.
    private void deliver() {
        // Reuses the controller from startAndStopFromTheApp; each command gets a new start id.
        engine.service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++engine.startId);
    }

    // Runs the main looper (state broadcasts reach the tile there) until the condition holds.
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 15 seconds and fails with the label once time runs out.
        for (long end = System.nanoTime() + 15_000_000_000L; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue(what, System.nanoTime() < end);
        }
    }
}

/*
 * Quick settings tile. It shows the VPN state while quick access is enabled, and on a click it
 * starts the stored quick-access profile, stops the session or opens the app, as the options say.
 * Start and stop go to XrayVPNService as quick-access actions bound to the options revision.
 */
package com.github.tfox.flutter_vless;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.dispatch.DeferredTask;
import app.proxy.ConnectionStatus;
import app.proxy.EncryptedProfileStore;
import app.proxy.OptionsFileStore;
import app.proxy.ProfileAccessTask;
import app.proxy.ProfileKind;
import app.proxy.QuickAccess;
import app.proxy.QuickAccessAction;
import app.proxy.QuickAccessMode;
import app.proxy.QuickAccessSnapshot;
import app.proxy.VpnCommand;
import app.status.ConnectionState;
import app.status.ConnectionStateHolder;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class VlessTileService extends TileService {
    /**
     * Intent action of the state broadcasts that refresh the tile.
     */
    public static final String STATE_ACTION = "com.github.exampledev.flutter_vless.xray.V2RAY_CONNECTION_INFO";
    /**
     * Weak reference to the listening tile. It is set on every onStartListening and never keeps
     * the service alive.
     */
    public static volatile Reference activeInstance;

    public volatile boolean isListening;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posts the refresh to the main thread through a DeferredTask that holds this tile
            // only by weak reference.
            handler.post(new DeferredTask(27, new WeakReference<>(VlessTileService.this)));
        }
    };

    @Override
    public void onStartListening() {
        super.onStartListening();
        isListening = true;
        activeInstance = new WeakReference<>(this);
        // Registered on every start of listening and unregistered in onStopListening, so the calls
        // must stay paired. The receiver is not exported, so only this app's broadcasts reach it.
        registerReceiver(stateReceiver, new IntentFilter(STATE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        refreshTile();
    }

    @Override
    public void onStopListening() {
        isListening = false;
        unregisterReceiver(stateReceiver);
        super.onStopListening();
    }

    /**
     * Disabled quick access gives NONE. The action "openApp" gives OPEN_APP. Any other action,
     * including null, gives TOGGLE.
     */
    public static QuickAccessMode modeOf(QuickAccess quickAccess) {
        if (!quickAccess.enabled) {
            return QuickAccessMode.NONE;
        }
        return "openApp".equals(quickAccess.action) ? QuickAccessMode.OPEN_APP : QuickAccessMode.TOGGLE;
    }

    /**
     * The session state counts only while quick access is enabled; CONNECTING is reported as its
     * own status.
     */
    public static ConnectionStatus statusOf(QuickAccess quickAccess) {
        if (!quickAccess.enabled) {
            return ConnectionStatus.UNAVAILABLE;
        }
        ConnectionState state = ConnectionStateHolder.state;
        return state == ConnectionState.V2RAY_CONNECTED ? ConnectionStatus.ACTIVE
                : state == ConnectionState.V2RAY_CONNECTING ? ConnectionStatus.CONNECTING : ConnectionStatus.INACTIVE;
    }

    /**
     * getQsTile is null when the system has no tile bound, and then nothing is drawn.
     */
    public void refreshTile() {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        QuickAccess quickAccess = new OptionsFileStore(this).readOptions().options.quickAccess;
        ConnectionStatus status = statusOf(quickAccess);
        // Only UNAVAILABLE and INACTIVE have tile states of their own. ACTIVE and CONNECTING both
        // show as active.
        tile.setState(status == ConnectionStatus.UNAVAILABLE ? Tile.STATE_UNAVAILABLE
                : status == ConnectionStatus.INACTIVE ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
        tile.setLabel(quickAccess.label);
        // getIdentifier returns 0 for an unknown drawable name. In that case the tile keeps its
        // current icon.
        int icon = getResources().getIdentifier(quickAccess.androidIconResourceName, "drawable", getPackageName());
        if (icon != 0) {
            tile.setIcon(Icon.createWithResource(this, icon));
        }
        tile.updateTile();
    }

    @Override
    public void onClick() {
        // loadOptions returns the options together with their revision, which the service receives
        // with the action.
        QuickAccessSnapshot snapshot = new OptionsFileStore(this).loadOptions();
        QuickAccess quickAccess = snapshot.options.quickAccess;
        QuickAccessMode mode = modeOf(quickAccess);
        if (mode == QuickAccessMode.NONE) {
            return;
        }
        // A non-null VpnService.prepare means the VPN permission has not been granted yet. The app
        // is opened so the user can grant it.
        if (mode == QuickAccessMode.OPEN_APP || VpnService.prepare(this) != null) {
            openApp();
            return;
        }
        QuickAccessAction action;
        long session = XrayVPNService.connectedSessionId;
        // Stop is chosen only when the state is not inactive and a connected session id exists.
        // For example, CONNECTING with session 0 takes the start branch.
        if (statusOf(quickAccess) != ConnectionStatus.INACTIVE && session > 0) {
            action = new QuickAccessAction(snapshot.revision, quickAccess.action, VpnCommand.STOP, session, null);
        } else {
            EncryptedProfileStore store = new EncryptedProfileStore(this, ProfileKind.QUICK_ACCESS);
            // Reads the quick-access profile digest while holding the store's file lock; the start
            // action carries it.
            String digest = (String) store.withFileLock(new ProfileAccessTask(store, 0));
            action = new QuickAccessAction(snapshot.revision, quickAccess.action, VpnCommand.START, 0L, digest);
        }
        // An action that does not validate, such as a start with no stored profile digest, opens
        // the app instead.
        if (!action.isValid()) {
            openApp();
            return;
        }
        Intent intent = new Intent(this, XrayVPNService.class).setAction(XrayVPNService.ACTION_QUICK_ACCESS)
                .putExtra(XrayVPNService.EXTRA_QUICK_REVISION, action.revision)
                .putExtra(XrayVPNService.EXTRA_QUICK_ACTION, action.configuredAction)
                .putExtra(XrayVPNService.EXTRA_QUICK_OPERATION, action.operation.name())
                .putExtra(XrayVPNService.EXTRA_QUICK_SESSION, action.session)
                .putExtra(XrayVPNService.EXTRA_QUICK_PROFILE, action.profile);
        // With requireUnlock set on a locked device, the intent is sent only after the user
        // unlocks.
        if (quickAccess.requireUnlock && isLocked()) {
            unlockAndRun(() -> startForegroundService(intent));
        } else {
            startForegroundService(intent);
        }
    }

    public void openApp() {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) {
            return;
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 14 and later take the PendingIntent form of startActivityAndCollapse; earlier
        // releases take the Intent form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        } else {
            startActivityAndCollapse(open);
        }
    }
}

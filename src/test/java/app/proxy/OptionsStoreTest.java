/*
 * Exercises OptionsFileStore, which keeps quick-access options encoded by OptionsCodec together
 * with a 32-hex-digit revision, and the rules QuickAccessAction uses to judge validity and match a
 * snapshot. loadOptions falls back to a fixed snapshot with an empty revision when the file is
 * missing, cut short or too large. OptionsReadTask in mode 1 rotates the stored revision, but only
 * while quick access is enabled.
 */
package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.TestHost;
import app.core.OptionsCodec;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsStoreTest {
    /**
     * A 32-character lowercase hex revision; PROFILE doubles it to 64 characters, the length a
     * START action's last argument needs, while the 32-character REV is refused there.
     */
    private static final String REV = "0123456789abcdef0123456789abcdef";
    private static final String PROFILE = REV + REV;
    private final OptionsFileStore store = new OptionsFileStore(TestHost.application());

    /**
     * Builds options whose only populated part is a QuickAccess with the given enabled flag,
     * unlock requirement and action; the other parts stay null.
     */
    private static NativeVlessOptions quick(boolean enabled, boolean requireUnlock, String action) {
        return new NativeVlessOptions(null, new QuickAccess(enabled, "quickTile", "VPN", action, requireUnlock, "tile", "network", null), null, null, null, 61);
    }

    @Test
    public void writeReadAndLoadRoundTrip() {
        NativeVlessOptions options = new NativeVlessOptions(null, quick(true, false, "openApp").quickAccess, null, null, null, new ProfileOptions(false), 29);
        // writeOptions takes raw encoded bytes, and both readOptions and loadOptions must decode
        // them into an equal snapshot with the same revision.
        store.writeOptions(OptionsCodec.encode(options, REV));
        assertEquals(new QuickAccessSnapshot(options, REV), store.readOptions());
        assertEquals(new QuickAccessSnapshot(options, REV), store.loadOptions());
    }

    @Test
    public void missingUnreadableAndOversizedFilesFallBack() {
        // With no file at all, loadOptions returns default options with an empty revision, which
        // differs from the fallback used for a bad file.
        assertEquals(new QuickAccessSnapshot(new NativeVlessOptions(null, null, null, null, null, 63), ""), store.loadOptions());
        QuickAccessSnapshot fallback = new QuickAccessSnapshot(new NativeVlessOptions(null, null, null, null, new Diagnostics(6), 47), "");
        String valid = new String(OptionsCodec.encode(quick(true, true, "toggle"), REV), StandardCharsets.UTF_8);
        // Two bad inputs: JSON cut off mid-value, and valid content pushed over the size limit by
        // 16384 trailing spaces; both must give the same fallback.
        for (String bad : new String[]{"{\"revision\":", valid + new String(new char[16384]).replace('\0', ' ')}) {
            store.writeOptions(bad.getBytes(StandardCharsets.UTF_8));
            assertEquals(fallback, store.loadOptions());
        }
    }

    @Test
    public void readTaskModeOneRotatesAnEnabledRevision() {
        store.writeOptions(OptionsCodec.encode(quick(true, true, "toggle"), REV));
        // Mode 1 under the file lock gives an enabled configuration a new 32-digit lowercase hex
        // revision and saves it, as the following loadOptions confirms.
        QuickAccessSnapshot rotated = (QuickAccessSnapshot) store.withFileLock(new OptionsReadTask(store, 1));
        assertTrue(rotated.revision, rotated.revision.matches("[a-f0-9]{32}"));
        assertNotEquals(REV, rotated.revision);
        assertEquals(rotated, store.loadOptions());
        // With quick access disabled, the same mode keeps the stored revision.
        store.writeOptions(OptionsCodec.encode(quick(false, true, "toggle"), REV));
        assertEquals(REV, ((QuickAccessSnapshot) store.withFileLock(new OptionsReadTask(store, 1))).revision);
    }

    @Test
    public void quickAccessActionRules() {
        // Read together with the invalid list, the cases require the following: OPEN pairs only
        // with openApp, a zero fourth argument and no profile; START needs a 64-character profile
        // and is refused with openApp; STOP needs a nonzero fourth argument and no profile; an
        // uppercase revision is refused.
        QuickAccessAction open = new QuickAccessAction(REV, "openApp", VpnCommand.OPEN, 0, null);
        QuickAccessAction start = new QuickAccessAction(REV, "toggle", VpnCommand.START, 0, PROFILE);
        QuickAccessAction stop = new QuickAccessAction(REV, "toggle", VpnCommand.STOP, 7, null);
        assertTrue(open.isValid() && start.isValid() && stop.isValid());
        QuickAccessAction[] invalid = {
                new QuickAccessAction(REV, "openApp", VpnCommand.OPEN, 1, null),
                new QuickAccessAction(REV, "openApp", VpnCommand.START, 0, PROFILE),
                new QuickAccessAction(REV, "toggle", VpnCommand.START, 0, REV),
                new QuickAccessAction(REV, "toggle", VpnCommand.STOP, 0, null),
                new QuickAccessAction(REV, "toggle", VpnCommand.STOP, 7, PROFILE),
                new QuickAccessAction(REV.toUpperCase(), "toggle", VpnCommand.STOP, 7, null),
                new QuickAccessAction(REV, "start", VpnCommand.OPEN, 0, null),
        };
        for (QuickAccessAction action : invalid) {
            assertFalse(action.toString(), action.isValid());
        }
        QuickAccessSnapshot toggle = new QuickAccessSnapshot(quick(true, true, "toggle"), REV);
        // The flag decides the outcome: START matches an enabled toggle snapshot that requires
        // unlock only when false is passed, while STOP matches with true when no unlock is
        // required. A match also fails when the snapshot's action differs, the revision differs,
        // or quick access is disabled.
        assertTrue(start.matchesSnapshot(toggle, false));
        assertFalse(start.matchesSnapshot(toggle, true));
        assertTrue(stop.matchesSnapshot(new QuickAccessSnapshot(quick(true, false, "toggle"), REV), true));
        assertFalse(open.matchesSnapshot(toggle, false));
        assertTrue(open.matchesSnapshot(new QuickAccessSnapshot(quick(true, true, "openApp"), REV), false));
        assertFalse(stop.matchesSnapshot(new QuickAccessSnapshot(quick(true, true, "toggle"), PROFILE), false));
        assertFalse(stop.matchesSnapshot(new QuickAccessSnapshot(quick(false, true, "toggle"), REV), false));
    }
}

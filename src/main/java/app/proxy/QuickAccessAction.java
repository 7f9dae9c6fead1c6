/*
 * Validates a quick-access action request and checks it against a snapshot of the current options.
 * isValid requires a 32- or 64-character lowercase hex revision and an action found in the allowed
 * list, then applies rules that depend on the operation's ordinal; matchesSnapshot builds on
 * isValid. Instances compare by value across all five fields.
 */
package app.proxy;

import app.dispatch.LocaleUtil;
import java.util.List;
import java.util.regex.Pattern;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class QuickAccessAction {

    public final String revision;

    public final String configuredAction;

    public final VpnCommand operation;

    public final long session;

    public final String profile;

    public QuickAccessAction(String revision, String configuredAction, VpnCommand operation, long session, String profile) {
        Intrinsics.checkNotNullParameter(revision, "revision");
        Intrinsics.checkNotNullParameter(configuredAction, "configuredAction");
        Intrinsics.checkNotNullParameter(operation, "operation");
        this.revision = revision;
        this.configuredAction = configuredAction;
        this.operation = operation;
        this.session = session;
        this.profile = profile;
    }

    /**
     * True only when the action is valid, its revision and configured action equal the snapshot's,
     * quick access is enabled, and the device is unlocked whenever the snapshot's options require
     * unlock.
     */
    public final boolean matchesSnapshot(QuickAccessSnapshot snapshot, boolean locked) {
        Intrinsics.checkNotNullParameter(snapshot, "snapshot");
        return isValid() && Intrinsics.areEqual(snapshot.revision, this.revision) && snapshot.options.quickAccess.enabled && Intrinsics.areEqual(snapshot.options.quickAccess.action, this.configuredAction) && (!snapshot.options.quickAccess.requireUnlock || !locked);
    }

    public final boolean isValid() {
        Pattern pattern = Pattern.compile("[a-f0-9]{32}|[a-f0-9]{64}");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        List list = CollectionsKt.listOf(new String[]{"openApp", "toggle"});
        if (!pattern.matcher(this.revision).matches() || !list.contains(this.configuredAction)) {
            return false;
        }
        // Rules by ordinal: 0 needs session 0 and no profile; 1 needs toggle, session 0 and a
        // 64-character hex profile; 2 needs toggle, a positive session and no profile. Any other
        // ordinal throws.
        int ordinal = this.operation.ordinal();
        String profile = this.profile;
        long session = this.session;
        if (ordinal == 0) {
            return session == 0 && profile == null;
        }
        if (ordinal == 1) {
            // For example, toggle with session 0 and a 32-character profile fails here, because
            // the profile must be exactly 64 hex characters.
            if (Intrinsics.areEqual(this.configuredAction, "toggle") && session == 0 && profile != null) {
                Pattern profilePattern = Pattern.compile("[a-f0-9]{64}");
                Intrinsics.checkNotNullExpressionValue(profilePattern, "compile(...)");
                if (profilePattern.matcher(profile).matches()) {
                    return true;
                }
            }
            return false;
        }
        if (ordinal != 2) {
            throw new NoWhenBranchMatchedException();
        }
        return Intrinsics.areEqual(this.configuredAction, "toggle") && session > 0 && profile == null;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QuickAccessAction)) {
            return false;
        }
        QuickAccessAction quickAccessAction = (QuickAccessAction) other;
        return Intrinsics.areEqual(this.revision, quickAccessAction.revision) && Intrinsics.areEqual(this.configuredAction, quickAccessAction.configuredAction) && this.operation == quickAccessAction.operation && this.session == quickAccessAction.session && Intrinsics.areEqual(this.profile, quickAccessAction.profile);
    }

    /**
     * Folds the fields in with a multiplier of 31, in the order equals compares them. A null
     * profile adds 0.
     */
    public final int hashCode() {
        int hashWith = LocaleUtil.hashWith(this.revision.hashCode() * 31, 31, this.configuredAction);
        int withOperation = (this.operation.hashCode() + hashWith) * 31;
        int iHashWithLong = LocaleUtil.hashWithLong(this.session, withOperation, 31);
        String profile = this.profile;
        return iHashWithLong + (profile == null ? 0 : profile.hashCode());
    }

    public final String toString() {
        return "QuickAccessAction(revision=" + this.revision + ", configuredAction=" + this.configuredAction + ", operation=" + this.operation + ", session=" + this.session + ", profile=" + this.profile + ")";
    }
}

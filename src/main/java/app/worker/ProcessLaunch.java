/*
 * Quick-action launch run under the options file lock: it re-reads the options (readOptions, as the
 * lock is already held), checks that the action still matches them and the keyguard state, rotates
 * the revision when kind is 1 so the token is used once, and then runs the launch handler. It
 * returns the launched Process, or null when the action no longer matches.
 */
package app.worker;

import app.proxy.OptionsFileStore;
import app.proxy.OptionsReadTask;
import app.proxy.ProcessResultHandler;
import app.proxy.QuickAccessAction;
import app.proxy.QuickAccessSnapshot;
import app.proxy.ServiceActionTask;
import kotlin.jvm.functions.Function0;

public final class ProcessLaunch implements Function0 {
    public final OptionsFileStore store;
    public final QuickAccessAction action;
    public final ServiceActionTask keyguard;
    public final ProcessResultHandler handler;
    public final int kind;

    public ProcessLaunch(OptionsFileStore store, QuickAccessAction action, ServiceActionTask keyguard, ProcessResultHandler handler, int kind) {
        this.store = store;
        this.action = action;
        this.keyguard = keyguard;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        QuickAccessSnapshot snapshot = store.readOptions();
        if (!action.matchesSnapshot(snapshot, (Boolean) keyguard.invoke())) {
            return null;
        }
        if (kind == 1) {
            snapshot = (QuickAccessSnapshot) new OptionsReadTask(store, 1).invoke();
        }
        return handler.invoke(snapshot.options);
    }
}

/*
 * Callback that receives two events, two listeners and one map entry together.
 */
package app.entry;

import app.listener.Listener;
import app.session.Event;

import java.util.Map;

public interface EntryHandler {
    void handle(Event first, Event second, Listener firstListener, Listener secondListener, Map.Entry entry);
}

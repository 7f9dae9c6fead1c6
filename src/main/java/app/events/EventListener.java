package app.events;

import app.xray.BoundEvent;

/** Receives the config-preparation events BoundNotifier sends. */
public interface EventListener {
    void onEvent(BoundEvent event);
}

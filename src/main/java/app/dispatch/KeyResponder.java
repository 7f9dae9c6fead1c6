package app.dispatch;

/** Told whether the framework handled a key event. */
public interface KeyResponder {
    void onHandled(boolean handled);
}

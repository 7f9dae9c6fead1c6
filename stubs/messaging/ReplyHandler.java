// Stand-in for the Flutter engine's BasicMessageChannel.Reply.
package messaging;

public interface ReplyHandler {
    void onKeyEventHandled(Object reply);
}

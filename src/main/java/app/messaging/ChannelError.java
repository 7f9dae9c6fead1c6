package app.messaging;

/** An error reported over a Flutter channel: its code, message and details. */
public class ChannelError extends RuntimeException {
    public final String code;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}

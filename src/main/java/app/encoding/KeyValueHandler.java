package app.encoding;

/** Encodes value into the encoder context (a firebase-encoders ObjectEncoder). */
public interface KeyValueHandler {
    void handle(Object value, Object context);
}

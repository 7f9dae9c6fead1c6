package app.core;

/** How a protobuf integer field is encoded (firebase-encoders IntEncoding). */
public enum IntEncoding {
    DEFAULT
}

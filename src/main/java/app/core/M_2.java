package app.core;

/** Same as TagConfig. */
public final class M_2 extends TagConfig {
    public M_2(int tag, CharFilter intEncoding) {
        super(tag, intEncoding);
    }
}

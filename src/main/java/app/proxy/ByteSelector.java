/*
 * A Function1 that holds a long and maps an Integer index to one byte of it.
 */
package app.proxy;

import kotlin.jvm.functions.Function1;

/* Returns the byte at the given index of the value as a decimal string. */
public final class ByteSelector implements Function1 {

    public final long value;

    public ByteSelector(long value) {
        this.value = value;
    }

    @Override
    public final Object invoke(Object index) {
        // For example, value 0x1234 with index 1 shifts by 8 and masks to 18, giving "18". Java
        // masks long shift counts to six bits, so index 8 behaves like index 0.
        return String.valueOf((this.value >> (((Integer) index).intValue() * 8)) & 255);
    }
}

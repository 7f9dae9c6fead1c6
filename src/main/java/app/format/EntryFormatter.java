/*
 * Turns one map entry keyed by a NamedKey into an indented line of the form name = value, through
 * a shared single instance.
 */
package app.format;

import java.util.Map;

import collections.ByteArrayUtils;

import functions.EnvironmentLookup;

import runtime.FunctionBase;
import runtime.Preconditions;

public final class EntryFormatter extends FunctionBase implements EnvironmentLookup {

    public static final EntryFormatter INSTANCE = new EntryFormatter(1);

    @Override
    public final Object invoke(Object o) {
        Map.Entry<NamedKey, Object> entry = (Map.Entry<NamedKey, Object>) o;
        Preconditions.checkNotNullParameter(entry, "entry");
        Object value = entry.getValue();
        // A byte array value is joined element by element between brackets, so {1, 2} gives "  mtu
        // = [1, 2]"; any other value goes through String.valueOf.
        return "  " + ((NamedKey) entry.getKey()).name + " = " + (value instanceof byte[] ? ByteArrayUtils.joinToString((byte[]) value, ", ", "[", "]", null, 56) : String.valueOf(entry.getValue()));
    }

    public EntryFormatter(int i) {
        super(i);
    }
}

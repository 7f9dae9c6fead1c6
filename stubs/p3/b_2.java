// Stand-in for kotlin.enums.EnumEntriesList (hands on to kotlin-stdlib).
package p3;

import java.util.AbstractList;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class b_2<E extends Enum<E>> extends AbstractList<E> implements a_2<E> {
    private final EnumEntries<E> entries;

    public b_2(E[] values) {
        this.entries = EnumEntriesKt.enumEntries(values);
    }

    @Override
    public E get(int index) {
        return this.entries.get(index);
    }

    @Override
    public int size() {
        return this.entries.size();
    }
}

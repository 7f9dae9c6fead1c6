// Stand-in for kotlin.enums.EnumEntries.
package p3;

import kotlin.enums.EnumEntries;

public interface a_2<E extends Enum<E>> extends EnumEntries<E> {
}

// Stand-in for kotlin.collections.AbstractList (extends the kotlin-stdlib class).
package collections;

import kotlin.collections.AbstractList;

public abstract class IndexedCollection extends AbstractList {
}

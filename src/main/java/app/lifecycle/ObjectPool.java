/*
 * Pairs one object slot with an int count; the size-checked constructor fills the slot with a new
 * empty array, and the others store a given array, source or editing object.
 */
package app.lifecycle;

import app.checks.Checks;

import app.source.Source;

/** Holds a value and a count; one constructor sets it up as an object pool. */
public final class ObjectPool {

  /**
   * Create an object pool that will hold up to {@code maxSize} instances. The pool will be
   * initially empty.
   */
  public ObjectPool(int maxSize) {
    // A size of zero or less is refused, so the array is never empty.
    if (maxSize <= 0) {
      throw new IllegalArgumentException("The max pool size must be > 0");
    }
    slots = new Object[maxSize];
  }

  /**
   * Its type depends on the constructor used: an Object array, a Source or an editing object.
   */
  public final Object slots;

  public int count;

  public ObjectPool(int count, Object[] values) {
    this.count = count;
    this.slots = values;
  }

  public ObjectPool(Source source, int count) {
    Checks.requireNonNull(source);
    this.slots = source;
    this.count = count;
  }

  public ObjectPool(io.flutter.plugin.editing.j_2 editing, int count) {
    this.slots = editing;
    this.count = count;
  }
}

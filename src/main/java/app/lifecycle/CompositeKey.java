/*
 * A key made of a result, a binding and a tag, compared field by field. Its hash is computed once
 * in the constructor with Arrays.hashCode over the three values in that order, and hashCode
 * returns that stored value.
 */
package app.lifecycle;

import app.inbound.ManagedInboundResult;

import app.binding.Binding;

import app.checks.Checks;

import java.util.Arrays;

/** Key made of three parts, compared by value, with its hash computed once. */
public final class CompositeKey {
  public final ManagedInboundResult primary;
  public final Binding secondary;

  public CompositeKey(ManagedInboundResult chat, Binding secondKey, String threadId) {
    this.primary = chat;
    this.secondary = secondKey;
    this.tag = threadId;
    // All fields are final, so this cached hash stays valid, and two keys built from equal parts
    // get the same hash.
    this.hash = Arrays.hashCode(new Object[] {chat, secondKey, threadId});
  }

  @Override
  public final int hashCode() {
    return this.hash;
  }

  @Override
  public final boolean equals(Object other) {
    // Null and foreign types are unequal, the same instance is equal, and any other key must match
    // on all three parts.
    if (other == null) {
      return false;
    } else if (other == this) {
      return true;
    } else if (!(other instanceof CompositeKey)) {
      return false;
    } else {
      CompositeKey o = (CompositeKey) other;
      return Checks.equal(this.primary, o.primary)
          && Checks.equal(this.secondary, o.secondary)
          && Checks.equal(this.tag, o.tag);
    }
  }

  public final String tag;
  public final int hash;
}

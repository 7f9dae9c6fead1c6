/*
 * Builds a Tag annotation at runtime, so a field descriptor can carry a tag number and encoding
 * without a source annotation. Its equals accepts any Tag implementation, and its hashCode and
 * toString follow the Annotation contract.
 */
package app.core;

import java.lang.annotation.Annotation;

/** An instance of the Tag annotation, with the equals and hashCode the Annotation contract asks for. */
public class TagConfig implements Tag {
    public final int tag;
    /**
     * Must be non-null, because equals and hashCode dereference it.
     */
    public final IntEncoding intEncoding;

    public TagConfig(int tag, IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Tag.class;
    }

    @Override
    public int tag() {
        return this.tag;
    }

    @Override
    public IntEncoding intEncoding() {
        return this.intEncoding;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Tag && this.tag == ((Tag) other).tag() && this.intEncoding.equals(((Tag) other).intEncoding());
    }

    @Override
    public int hashCode() {
        // The Annotation formula: the sum over members of (127 * name hash) XOR value hash, where
        // an int's hash is the int itself.
        return ((127 * "tag".hashCode()) ^ this.tag) + ((127 * "intEncoding".hashCode()) ^ this.intEncoding.hashCode());
    }

    @Override
    public String toString() {
        return "@" + Tag.class.getName() + "(tag=" + this.tag + ", intEncoding=" + this.intEncoding + ')';
    }
}

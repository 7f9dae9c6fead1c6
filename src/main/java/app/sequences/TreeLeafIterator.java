/*
 * Serves two iterators. Kind 0 applies a MappedSequence's transform to each element of its source
 * as it is requested. Kind 1 walks the leaves of a tree of RopeByteString nodes in order and keeps pending
 * nodes on an ArrayDeque. For the tree, nextNode holds the leaf to return next, and null means the
 * walk is over.
 */
package app.sequences;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.RopeByteString;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.LeafByteString;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.ByteString;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TreeLeafIterator implements Iterator {
    public final int kind;
    public Object nextNode;
    public final Object stack;

    public TreeLeafIterator(ByteString tree) {
        this.kind = 1;
        if (tree instanceof RopeByteString) {
            RopeByteString branch = (RopeByteString) tree;
            // branch.treeDepth serves only as the deque's initial capacity; the loop then pushes each node
            // along the e chain down to the first leaf.
            ArrayDeque deque = new ArrayDeque(branch.treeDepth);
            this.stack = deque;
            deque.push(branch);
            ByteString left = branch.left;
            while (left instanceof RopeByteString) {
                RopeByteString inner = (RopeByteString) left;
                deque.push(inner);
                left = inner.left;
            }
            this.nextNode = (LeafByteString) left;
            return;
        }
        // A tree that is a single leaf gets no stack, so nextLeaf returns it once and then sets
        // nextNode to null.
        this.stack = null;
        this.nextNode = (LeafByteString) tree;
    }

    public TreeLeafIterator(MappedSequence source) {
        this.kind = 0;
        // In kind 0, nextNode keeps the MappedSequence for its transform and stack keeps its
        // source iterator.
        this.nextNode = source;
        this.stack = source.source.iterator();
    }

    public LeafByteString nextLeaf() {
        LeafByteString node = (LeafByteString) this.nextNode;
        if (node == null) {
            throw new NoSuchElementException();
        }
        // walk to the next leaf, skipping empty ones; null once the tree is exhausted
        LeafByteString leaf;
        // Each pass pops a node, moves to its f side and follows the e chain again, pushing nodes
        // as it goes; passes repeat while the leaf's e() returns 0.
        do {
            ArrayDeque arrayDeque = (ArrayDeque) this.stack;
            leaf = null;
            if (arrayDeque == null || arrayDeque.isEmpty()) {
                break;
            }
            ByteString left = ((RopeByteString) arrayDeque.pop()).right;
            while (left instanceof RopeByteString) {
                RopeByteString inner = (RopeByteString) left;
                arrayDeque.push(inner);
                left = inner.left;
            }
            leaf = (LeafByteString) left;
        } while (leaf.size() == 0);
        this.nextNode = leaf;
        return node;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return ((Iterator) this.stack).hasNext();
            default:
                return ((LeafByteString) this.nextNode) != null;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                // The transform runs on each call to next, so nothing is computed ahead and every
                // new iteration applies it again.
                return ((MappedSequence) this.nextNode).transform.invoke(((Iterator) this.stack).next());
            default:
                return nextLeaf();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException();
        }
    }
}

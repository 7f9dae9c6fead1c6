/*
 * Serves two iterators. Kind 0 applies a MappedSequence's transform to each element of its source
 * as it is requested. Kind 1 walks the leaves of a tree of G0_2 nodes in order and keeps pending
 * nodes on an ArrayDeque. For the tree, nextNode holds the leaf to return next, and null means the
 * walk is over.
 */
package app.sequences;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.G0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.S_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.T_2;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TreeLeafIterator implements Iterator {
    public final int kind;
    public Object nextNode;
    public final Object stack;

    public TreeLeafIterator(T_2 tree) {
        this.kind = 1;
        if (tree instanceof G0_2) {
            G0_2 branch = (G0_2) tree;
            // branch.h serves only as the deque's initial capacity; the loop then pushes each node
            // along the e chain down to the first leaf.
            ArrayDeque deque = new ArrayDeque(branch.h);
            this.stack = deque;
            deque.push(branch);
            T_2 left = branch.e;
            while (left instanceof G0_2) {
                G0_2 inner = (G0_2) left;
                deque.push(inner);
                left = inner.e;
            }
            this.nextNode = (S_2) left;
            return;
        }
        // A tree that is a single leaf gets no stack, so nextLeaf returns it once and then sets
        // nextNode to null.
        this.stack = null;
        this.nextNode = (S_2) tree;
    }

    public TreeLeafIterator(MappedSequence source) {
        this.kind = 0;
        // In kind 0, nextNode keeps the MappedSequence for its transform and stack keeps its
        // source iterator.
        this.nextNode = source;
        this.stack = source.source.iterator();
    }

    public S_2 nextLeaf() {
        S_2 node = (S_2) this.nextNode;
        if (node == null) {
            throw new NoSuchElementException();
        }
        // walk to the next leaf, skipping empty ones; null once the tree is exhausted
        S_2 leaf;
        // Each pass pops a node, moves to its f side and follows the e chain again, pushing nodes
        // as it goes; passes repeat while the leaf's e() returns 0.
        do {
            ArrayDeque arrayDeque = (ArrayDeque) this.stack;
            leaf = null;
            if (arrayDeque == null || arrayDeque.isEmpty()) {
                break;
            }
            T_2 left = ((G0_2) arrayDeque.pop()).f;
            while (left instanceof G0_2) {
                G0_2 inner = (G0_2) left;
                arrayDeque.push(inner);
                left = inner.e;
            }
            leaf = (S_2) left;
        } while (leaf.e() == 0);
        this.nextNode = leaf;
        return node;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return ((Iterator) this.stack).hasNext();
            default:
                return ((S_2) this.nextNode) != null;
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

/*
 * The sequence{} block that yields every code point of the given ranges, in order, except the
 * reserved ones. It suspends on each yield and resumes where it stopped.
 */
package app.xray;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.RestrictedSuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequenceScope;

public final class CharFilter extends RestrictedSuspendLambda implements Function2<Object, Object, Object> {
    public final List ranges;
    public final Set reserved;
    /**
     * Assigned only in create; invokeSuspend yields through it, so a block must be started via
     * create or invoke, not resumed directly.
     */
    private SequenceScope scope;
    private Iterator rangeIterator;
    private Iterator codePoints;

    public CharFilter(List ranges, Set reserved, Continuation completion) {
        super(2, completion);
        this.ranges = ranges;
        this.reserved = reserved;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // A fresh block per start gives each iteration of the sequence its own iterators,
        // beginning again at the first range.
        CharFilter block = new CharFilter(this.ranges, this.reserved, completion);
        block.scope = (SequenceScope) value;
        return block;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CharFilter) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Set only on the first step; on resumption the saved iterators carry on where the last
        // yield stopped.
        if (this.rangeIterator == null) {
            this.rangeIterator = this.ranges.iterator();
        }
        while (true) {
            // codePoints is null before the first range, so the first pass falls through and
            // fetches one.
            while (this.codePoints != null && this.codePoints.hasNext()) {
                Integer codePoint = ((Number) this.codePoints.next()).intValue();
                // Example: ranges [65..67] and reserved {66} yield 65 and suspend, then skip 66
                // and yield 67. reserved must hold Integer values; a Long 66 would not match.
                if (!this.reserved.contains(codePoint)
                        && this.scope.yield(codePoint, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
            }
            // Once every range is drained, returning Unit ends the sequence.
            if (!this.rangeIterator.hasNext()) {
                return Unit.INSTANCE;
            }
            this.codePoints = ((Iterable) this.rangeIterator.next()).iterator();
        }
    }
}

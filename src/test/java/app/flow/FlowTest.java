/*
 * Tests filteredMerge, which follows the trackers named by a RouteSpec and emits one combined
 * state. Each merge runs in its own coroutine on the default dispatcher and pushes states into a
 * blocking queue that the test polls with a timeout. The expected rule is that the first blocked
 * tracker in RouteSet order decides the state, that the result is None only when every named
 * tracker is None, and that a tracker's store is read once and tracked only while some merge
 * subscribes.
 */
package app.flow;

import static org.junit.Assert.*;

import app.routing.RouteSpec;
import app.state.StateStore;
import app.state.Tracker;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.*;
import org.junit.Test;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class FlowTest {
    /**
     * Counts initial-state reads across all stores, to show that a store is read only when
     * tracking starts.
     */
    final AtomicInteger reads = new AtomicInteger();

    StateStore store(MatchState initial) {
        return new StateStore(() -> { reads.incrementAndGet(); return initial; });
    }

    static Job merge(RouteSet set, RouteSpec spec, BlockingQueue<Object> events) {
        // The lambda ignores the first argument and queues only the state, so each queue holds
        // just the emitted states in order.
        return BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, cont) -> FilteredMergeSuspendKt.filteredMerge(set, spec, (s, state) -> events.add(state), cont));
    }

    static void stop(Job job) throws Exception {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> JobKt.cancelAndJoin(job, cont));
    }

    static Object next(BlockingQueue<Object> events) throws Exception {
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void mergeReportsTheFirstBlockingTrackerAndTracksWhileSubscribed() throws Exception {
        StateStore net = store(None.INSTANCE), battery = store(new Blocked(2)), idle = store(new Blocked(9));
        RouteSet set = new RouteSet(List.of(new Tracker("net", net), new Tracker("battery", battery), new Tracker("idle", idle)));
        RouteSpec spec = new RouteSpec("work", Set.of("net", "battery"));
        BlockingQueue<Object> events = new LinkedBlockingQueue<>(), second = new LinkedBlockingQueue<>();
        Job job = merge(set, spec, events);
        // net is None, so battery's Blocked(2) is the first blocking state.
        assertEquals(new Blocked(2), next(events));
        net.publish(new Blocked(1));
        assertEquals(new Blocked(1), next(events));
        battery.publish(new Blocked(3));
        // net still blocks and comes first, so the combined value is unchanged and nothing is
        // emitted; the 300 ms wait checks that no state arrives.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        net.publish(None.INSTANCE);
        // With net clear, battery's newer Blocked(3) now decides the state.
        assertEquals(new Blocked(3), next(events));
        battery.publish(None.INSTANCE);
        assertEquals(None.INSTANCE, next(events));
        Job other = merge(set, spec, second);
        // A second merge gets the current None at once; reads stays at 2 because net and battery
        // were each read once, idle never, and the new subscriber reuses the tracked values.
        assertEquals(None.INSTANCE, next(second));
        assertEquals(2, reads.get());
        assertTrue(net.getTracking() && battery.getSubscribers().size() == 2 && !idle.getTracking());
        stop(job);
        // Cancelling one merge leaves tracking on with the remaining subscriber.
        assertTrue(net.getTracking() && net.getSubscribers().size() == 1);
        stop(other);
        assertFalse(net.getTracking() || battery.getTracking());
        // No state may be emitted beyond the ones already taken from either queue.
        assertTrue(events.isEmpty() && second.isEmpty());
    }
}

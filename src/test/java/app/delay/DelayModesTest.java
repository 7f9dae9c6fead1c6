/*
 * Checks two non-network modes of DelayMeasurementTask by running it synchronously on the test
 * thread and recording every callback in the shared calls list. Mode 0 should pass its five
 * constructor arguments straight to an entry handler, and mode 1 should reset a use case and
 * reopen it only when its state is OPENED.
 */
package app.delay;

import static org.junit.Assert.*;

import app.usecase.UseCase;
import app.usecase.UseCaseState;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DelayModesTest {
    /**
     * Shared by the handler lambda and the use-case stubs, so a single assertion checks both
     * contents and order; JUnit makes a fresh instance per test, so it starts empty each time.
     */
    final List<Object> calls = new ArrayList<>();

    @Test
    public void modeZeroForwardsToTheEntryHandler() {
        app.session.Event first = new app.session.Event() { }, second = new app.session.Event() { };
        app.listener.Listener listener = new app.listener.Listener() { };
        Map.Entry entry = new AbstractMap.SimpleEntry("k", "v");
        // Appends the arguments in parameter order, so the assertion also proves none were
        // swapped, including the listener passed twice.
        app.entry.EntryHandler handler = (a, b, l1, l2, e) -> calls.addAll(List.of(a, b, l1, l2, e));
        new DelayMeasurementTask(handler, first, second, listener, listener, entry, 0).run();
        assertEquals(List.of(first, second, listener, listener, entry), calls);
    }

    /**
     * Each of the four hooks only records its name, and the state is set directly so the test can
     * choose whether the reopen step runs.
     */
    UseCase useCase(UseCaseState state) {
        UseCase useCase = new UseCase() {
            public void detach() { calls.add("detach"); }
            public void refresh() { calls.add("refresh"); }
            public void notifyChanged() { calls.add("notify"); }
            public void open() { calls.add("open"); }
        };
        useCase.state = state;
        return useCase;
    }

    @Test
    public void modeOneResetsTheUseCaseAndReopensOnlyAnOpenOne() {
        UseCase open = useCase(UseCaseState.OPENED);
        app.session.Session session = new app.session.Session() { };
        List components = List.of("surface");
        new DelayMeasurementTask(open, "preview", session, null, null, components, 1).run();
        // A null state takes the no-reopen path, which is why the expected list ends with notify
        // and has no second open.
        new DelayMeasurementTask(useCase(null), "capture", null, null, null, null, 1).run();
        assertEquals(List.of("detach", "refresh", "notify", "open", "detach", "refresh", "notify"), calls);
        // The reset stores the four trailing constructor arguments under the use case's name,
        // nulls included, in the same order.
        assertArrayEquals(new Object[] {session, null, null, components}, open.useCases.entries.get("preview"));
        assertEquals("Use case preview RESET", ShadowLog.getLogsForTag("UseCase").get(0).msg);
    }
}

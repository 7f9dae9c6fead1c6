/*
 * Exercises CallbackDispatcher, whose integer kind and the callback invoked together decide what
 * it does with the wrapped target. Its roles here are resolver for ResolverFutures, forwarder of
 * replies, results and failures, reflective instance factory and image-available listener. Each
 * test builds small real or stub targets, drives the dispatcher once or a few times and checks
 * fields on the target or a recorded list. The same kind number can mean different things under
 * different callbacks: kind 0 attaches a shutdown future in one test and forwards replies in
 * another.
 */
package app.dispatch;

import static org.junit.Assert.*;

import camerabase.CameraRegistry;
import capture.CameraRuntime;
import capture.Frame;
import capture.MetadataImageQueue;
import futures.AdapterFuture;
import futurestate.SettableResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import metadata.ResultInfo;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.ResolverFutures;

@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {
    /**
     * The dispatcher is the resolver handed to ResolverFutures.getFuture, so the returned future's
     * tag and completion come from what the dispatcher does with the target for that kind.
     */
    static AdapterFuture attach(int kind, Object target) {
        return ResolverFutures.getFuture(new CallbackDispatcher(kind, target));
    }

    /**
     * Stub frame with a fixed timestamp that adds itself to closed when closed, so tests can see
     * which frames were released.
     */
    static Frame frame(long ts, List<Frame> closed) {
        return new Frame() {
            public long getTimestamp() { return ts; }
            public void close() { closed.add(this); }
        };
    }

    @Test
    public void attachCompleterKinds() throws Exception {
        CameraRegistry repo = new CameraRegistry();
        // Kind 1 tags the future with the registry's deinit label and leaves the completer on the
        // registry for later completion.
        assertEquals("CameraRepository-deinit", attach(1, repo).tag);
        assertNotNull(repo.deinitCompleter);
        surfaceproc.CommandArgs args = new surfaceproc.CommandArgs();
        AdapterFuture closeFuture = attach(3, args);
        // Closing the args after attaching is what completes the kind 3 future.
        args.close();
        assertTrue(closeFuture.isDone());
        dev.fluttercommunity.workmanager.BackgroundWorker worker = new dev.fluttercommunity.workmanager.BackgroundWorker();
        assertNull(attach(4, worker).tag);
        assertNotNull(worker.completer);
        cameraimpl.SessionControl control = new cameraimpl.SessionControl(Runnable::run);
        // Kind 12 completes at once, because the control's executor runs inline, and bumps
        // sessionUpdateId from 0 to 1.
        assertTrue(attach(12, control).isDone());
        assertEquals(1, control.sessionUpdateId);
        actions.AvailabilitySource source = new actions.AvailabilitySource(Runnable::run);
        source.value = "open";
        // Kind 14 resolves with whatever value the source holds when it is attached.
        assertEquals("open", attach(14, source).get());
    }

    @Test
    public void shutdownReleasesEachCameraOnceAndReusesThePendingDeinit() throws Exception {
        CameraRegistry repo = new CameraRegistry();
        List<SettableResult> releases = new ArrayList<>();
        for (String id : new String[] {"0", "1"}) {
            repo.cameras.put(id, () -> { SettableResult r = new SettableResult(); releases.add(r); return r; });
        }
        ExecutorService scheduler = Executors.newSingleThreadExecutor();
        CameraRuntime runtime = new CameraRuntime(scheduler, repo, Runnable::run);
        // The first shutdown stops the scheduler, asks each of the two cameras for one release
        // future and empties the registry.
        AdapterFuture first = attach(0, runtime);
        assertTrue(scheduler.isShutdown());
        assertEquals(2, releases.size());
        assertTrue(repo.cameras.isEmpty());
        // A second shutdown while releases are pending starts no new release; both futures wait on
        // the same pending deinit.
        AdapterFuture second = attach(0, runtime);
        assertEquals(2, releases.size());
        releases.get(0).set(null);
        // With one of the two releases still open, neither future may finish.
        assertFalse(first.isDone() || second.isDone());
        releases.get(1).set(null);
        assertTrue(first.isDone() && second.isDone());
        // Once deinit has finished, a later shutdown returns an already completed future.
        assertTrue(attach(0, runtime).isDone());
    }

    @Test
    public void forwardsRepliesResultsAndFailures() throws Exception {
        List<Object> got = new ArrayList<>();
        capture.SurfaceDemand demand = new capture.SurfaceDemand(null);
        new CallbackDispatcher(0, (cameraplugin.PreviewHandler) got::add).onSurfaceRequested(demand);
        // The reply passes through the outer dispatcher to the inner one, which forwards it to the
        // KeyResponder.
        CallbackDispatcher key = new CallbackDispatcher(0, new CallbackDispatcher(0, (KeyResponder) got::add));
        key.onKeyEventHandled(new JSONObject("{\"handled\":true}"));
        // A reply without the handled key and a null reply are both forwarded as false.
        key.onKeyEventHandled(new JSONObject("{}"));
        key.onKeyEventHandled(null);
        new CallbackDispatcher(5, (cameraplugin.ResultSink) got::add).onSuccess("ok");
        new CallbackDispatcher(0, (chains.Callback) got::add).onSuccess("cb");
        CallbackDispatcher errors = new CallbackDispatcher(0, (cameraplugin.ErrorSink) got::add);
        errors.onFailure(new Exception("boom"));
        // An exception with no message is forwarded as its class name.
        errors.onFailure(new IllegalStateException());
        assertEquals(List.of(demand, true, false, false, "ok", "cb", "boom", "java.lang.IllegalStateException"), got);
        SettableResult pending = new SettableResult();
        // apply returns the callback's own future, not a wrapper around it.
        assertSame(pending, new CallbackDispatcher(0, (chains.Callback) in -> pending).apply("x"));
        Channel channel = ChannelKt.Channel(0, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
        new CallbackDispatcher(0, new channels.TaskChannel(channel)).onComplete(new tasks.TaskResult());
        // A completed task closes the channel for sending.
        assertTrue(channel.isClosedForSend());
    }

    public static class Built {
        public boolean viaConstructor = true;
    }

    public static class Failing {
        public Failing() { throw new IllegalStateException("ctor"); }
    }

    @Test
    public void newInstanceBuildsOrAllocatesAndWrapsFailures() throws Exception {
        // Kind 16 on a Constructor invokes it, so field initializers run and viaConstructor is
        // true.
        assertTrue(((Built) new CallbackDispatcher(16, Built.class.getConstructor()).newInstance()).viaConstructor);
        // Kind 0 on a Class creates the object without running its constructor, so the initializer
        // is skipped and the field keeps its default false.
        assertFalse(((Built) new CallbackDispatcher(0, Built.class).newInstance()).viaConstructor);
        // The constructor's exception comes back as the cause of a RuntimeException.
        assertEquals("ctor", assertThrows(RuntimeException.class, () -> new CallbackDispatcher(16, Failing.class.getConstructor()).newInstance()).getCause().getMessage());
        // Class itself cannot be created this way, and the failure message names it.
        assertTrue(assertThrows(RuntimeException.class, () -> new CallbackDispatcher(0, Class.class).newInstance()).getMessage()
                .startsWith("Unable to create instance of class java.lang.Class"));
    }

    @Test
    public void imageKinds() {
        List<Frame> closed = new ArrayList<>();
        Frame stray = frame(1, closed);
        // The node does not keep a frame it is handed, so it closes it; the second call checks
        // that an acquire that throws is swallowed.
        new CallbackDispatcher(0, new model.ProcessingNode()).onImageAvailable(() -> stray);
        new CallbackDispatcher(0, new model.ProcessingNode()).onImageAvailable(() -> { throw new IllegalStateException(); });
        assertEquals(List.of(stray), closed);
        cameraimpl.FrameRing ring = new cameraimpl.FrameRing(1);
        // With a ring of capacity 1, each new frame displaces the previous one, which is closed;
        // the throwing acquire must leave the ring unchanged.
        CallbackDispatcher zsl = new CallbackDispatcher(15, new cameraimpl.ZeroLagControl(ring));
        Frame older = frame(2, closed), newer = frame(3, closed);
        zsl.onImageAvailable(() -> older);
        zsl.onImageAvailable(() -> newer);
        zsl.onImageAvailable(() -> { throw new IllegalStateException(); });
        assertEquals(List.of(stray, older), closed);
        assertEquals(newer, ring.frames.peekFirst());
        MetadataImageQueue queue = new MetadataImageQueue();
        ResultInfo info = new ResultInfo(() -> 7L);
        queue.results.put(7L, info);
        Frame image = frame(7, closed);
        // Kind 6 pairs the image with the stored result of the same timestamp, 7, and files the
        // pair under ready.
        new CallbackDispatcher(6, queue).onImageAvailable(() -> image);
        assertSame(info, queue.ready.get(image));
    }
}

/*
 * Covers DeferredTask, a Runnable whose integer kind selects one action on its target, plus
 * ListenerAdapter and the delegate flow of ConstraintTrackingWorker. Most tests run each kind once
 * on a stub target and then assert on recorded calls or on fields the action flips. The camera
 * kinds check which open path each CameraState leads to, the lifecycle kind checks pause and stop
 * dispatch, and the worker helper builds a fresh work runtime per call so constraint state and
 * spec presence can vary. The font test writes a tiny font file and loads it through kind 99.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.work.WorkerParameters;
import app.TestHost;
import app.flow.*;
import app.state.StateStore;
import app.state.Tracker;
import cameraimpl.CameraState;
import futurestate.SettableResult;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import model.DataHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import surfaceproc.*;

@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest {
    /**
     * Shared by the stubs and callbacks; JUnit makes a fresh instance per test, so each test
     * starts with it empty.
     */
    final List<Object> calls = new ArrayList<>();

    /**
     * Runs the task synchronously on the test thread, so any effect is visible on the next line.
     */
    static void run(int kind, Object target) {
        new DeferredTask(kind, target).run();
    }

    /**
     * Camera stub whose state is set directly and whose three open paths only record their name
     * and retry flag; for example tryOpen(false) records tryfalse.
     */
    class Cam extends cameraimpl.CameraDeviceImpl {
        Cam(CameraState state) { this.state = state; }
        public void refreshSession() { calls.add("refresh"); }
        public void tryOpen(boolean retry) { calls.add("try" + retry); }
        public void forceOpen(boolean retry) { calls.add("force" + retry); }
    }

    /**
     * Target the constraint-tracking worker delegates to; start returns the static started future
     * and throws while that field is null.
     */
    public static class Delegate extends androidx.work.ListenableWorker {
        static SettableResult started;

        public Delegate(android.content.Context c, WorkerParameters p) { super(c, p); }

        public pending.PendingFuture start() { return Objects.requireNonNull(started); }
    }

    @Test
    public void oneCallKindsActOnTheirTargets() throws Exception {
        run(1, (Refresher) () -> calls.add("refreshed"));
        run(9, (camerabase.Terminator) () -> calls.add("terminated"));
        run(10, (camerabase.SurfaceTracker) () -> calls.add("tracker closed"));
        run(28, new cameracompat.AvailabilityRelay(new CameraManager.AvailabilityCallback() {
            public void onCameraAccessPrioritiesChanged() { calls.add("priorities"); }
        }));
        // LinkedHashSet keeps insertion order, so s1 is notified before s2.
        run(26, new LinkedHashSet<>(List.of((cameraimpl.SessionNode) s -> calls.add("s1"), s -> calls.add("s2"))));
        assertEquals(List.of("refreshed", "terminated", "tracker closed", "priorities", "s1", "s2"), calls);
        futures.AdapterFuture adapter = new futures.AdapterFuture(), completed = new futures.AdapterFuture();
        run(4, adapter);
        run(5, new futures.Completion(completed));
        // A one-hour delay keeps the future pending, so only kind 6 can have cancelled it.
        ScheduledFuture<?> scheduled = new ScheduledThreadPoolExecutor(0).schedule(() -> { }, 1, TimeUnit.HOURS);
        run(6, scheduled);
        assertTrue(adapter.isCancelled() && completed.isDone() && scheduled.isCancelled());
        CommandArgs args = new CommandArgs();
        run(7, args);
        EdgeState edge = new EdgeState();
        run(8, edge);
        effects.EffectState effect = new effects.EffectState();
        run(12, effect);
        model.ProcessingNode node = new model.ProcessingNode();
        // The first kind 11 run comes before the node has any surface map and must not throw; the
        // surface it should close is added before the second run.
        run(11, node);
        node.surfaces = new SurfaceMap();
        node.surfaces.put("a", new SurfaceEntry(null));
        processing.Processor processor = new processing.Processor();
        processor.surfaces = new SurfaceMap();
        processor.surfaces.put("b", new SurfaceEntry(null));
        run(11, node);
        run(13, processor);
        assertTrue(args.closed && edge.done && effect.done && node.surfaces.get("a").closed && processor.surfaces.get("b").closed);
        cameraplugin.StreamState stream = new cameraplugin.StreamState();
        stream.active = true;
        run(14, stream);
        flutterinit.EngineLoader loader = new flutterinit.EngineLoader(new io.flutter.embedding.engine.FlutterJNI());
        // Kind 16 runs the init task, which sets fontManagerPrefetched on the loader's JNI object.
        run(16, new startup.InitTask(loader));
        run(17, new ui.Anchor());
        io.flutter.plugin.platform.h_2 view = new io.flutter.plugin.platform.h_2();
        view.flag = true;
        run(20, view);
        coroutines.WorkJob job = new coroutines.WorkJob(kotlinx.coroutines.JobKt.Job(null));
        run(22, job);
        // One check for four kinds: the stream is no longer active, fonts are prefetched, the view
        // flag is cleared and the job is cancelled.
        assertTrue(!stream.active && loader.jni.fontManagerPrefetched && !view.flag && job.job.isCancelled());
    }

    @Test
    public void cameraKindsFollowTheCurrentState() throws Exception {
        run(2, new cameraimpl.OpenRetry(new Cam(CameraState.OPENED)));
        run(2, new cameraimpl.OpenRetry(new Cam(CameraState.PENDING_OPEN)));
        run(3, new events.EventListener(new Cam(CameraState.PENDING_OPEN)));
        run(3, new events.EventListener(new Cam(CameraState.OPENED)));
        cameraimpl.DeviceStateCallback callback = new cameraimpl.DeviceStateCallback(new Cam(CameraState.REOPENING));
        cameraimpl.ScheduledReopen reopen = new cameraimpl.ScheduledReopen(callback);
        run(24, reopen);
        callback.activeResume = true;
        callback.deviceError = CameraDevice.StateCallback.ERROR_CAMERA_IN_USE;
        run(24, reopen);
        reopen.cancelled = true;
        run(24, reopen);
        // Only four of the seven runs may record a call, so the remaining state and flag
        // combinations must do nothing for these kinds.
        assertEquals(List.of("tryfalse", "refresh", "trytrue", "forcetrue"), calls);
        // Kind 24 on a camera that is already OPENED is a state error and throws.
        assertThrows(IllegalStateException.class, () -> run(24, new cameraimpl.ScheduledReopen(new cameraimpl.DeviceStateCallback(new Cam(CameraState.OPENED)))));
        cameraimpl.CaptureBatcher batcher = new cameraimpl.CaptureBatcher() {
            public void submitAll(List<Object> requests) { throw new IllegalStateException("closed"); }
        };
        batcher.pending.add("request");
        assertThrows(IllegalStateException.class, () -> run(25, batcher));
        // The pending requests are cleared even though submitting them threw.
        assertTrue(batcher.pending.isEmpty());
        CameraManager manager = TestHost.application().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        manager.openCamera("0", new CameraDevice.StateCallback() {
            // Kind 23 on the opened device closes it, and the onClosed callback records that.
            public void onOpened(CameraDevice d) { run(23, d); }
            public void onClosed(CameraDevice d) { calls.add("device closed"); }
            public void onDisconnected(CameraDevice d) { }
            public void onError(CameraDevice d, int e) { }
        }, new Handler(Looper.getMainLooper()));
        // The camera callbacks are posted to the main looper, so nothing arrives until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("device closed"));
    }

    @Test
    public void lifecycleAndWorkerCancellation() {
        androidx.lifecycle.ProcessLifecycleOwner owner = new androidx.lifecycle.ProcessLifecycleOwner();
        owner.startedCounter = 1;
        // With startedCounter at 1, the run is expected to send only ON_PAUSE.
        run(19, owner);
        owner.startedCounter = 0;
        owner.stopSent = false;
        // With the counter at 0 and no stop sent yet, the run sends ON_PAUSE then ON_STOP and sets
        // stopSent.
        run(19, owner);
        assertEquals(List.of(androidx.lifecycle.Lifecycle.Event.ON_PAUSE, androidx.lifecycle.Lifecycle.Event.ON_PAUSE, androidx.lifecycle.Lifecycle.Event.ON_STOP), owner.registry.events);
        assertTrue(owner.stopSent);
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), null, Runnable::run, null);
        androidx.work.CoroutineWorker[] workers = new androidx.work.CoroutineWorker[2];
        for (int i = 0; i < 2; i++) {
            workers[i] = new androidx.work.CoroutineWorker(TestHost.application(), params) {
                public pending.PendingFuture start() { return V; }
            };
        }
        workers[0].V.set("done");
        workers[1].V.cancel(false);
        // Completing the first worker's future must leave its job running, while cancelling the
        // second's must cancel its job.
        assertTrue(!workers[0].U.job.isCancelled() && workers[1].U.job.isCancelled());
    }

    @Test
    public void flushEntriesPublishesTheClientsKeysOrAll() {
        registry.Store store = new registry.Store();
        registry.Entry a = new registry.Entry(new registry.Key("a"), 1), b = new registry.Entry(new registry.Key("b"), 2);
        store.put(a);
        store.put(b);
        // A client with no key set publishes every entry in store order.
        run(15, new registry.Client(store, null));
        assertEquals(List.of(a, b), store.published);
        // With a key set, only keys present in the store are published; gone is skipped, and the
        // published list is replaced, not appended to.
        run(15, new registry.Client(store, Set.of(new registry.Key("b"), new registry.Key("gone"))));
        assertEquals(List.of(b), store.published);
    }

    /**
     * Each call installs a fresh runtime as the global instance, with a single net tracker
     * reporting the given state, optionally inserts a spec that requires net, and waits up to 5
     * seconds for the worker's result.
     */
    static Object delegate(String className, boolean withSpec, MatchState state) throws Exception {
        workimpl.WorkRuntime runtime = new workimpl.WorkRuntime(new workimpl.WorkDatabase(),
                new DataHolder(List.of(new Tracker("net", new StateStore(() -> state)))), new workimpl.TaskRunner(Runnable::run));
        workimpl.WorkRuntime.setInstance(runtime);
        UUID id = UUID.randomUUID();
        if (withSpec) runtime.database.specDao().insert(new model.Spec(id.toString(), Set.of("net")));
        Map<String, Object> input = new HashMap<>();
        input.put("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", className);
        return new androidx.work.impl.workers.ConstraintTrackingWorker(TestHost.application(), new WorkerParameters(id,
                new androidx.work.Data(input), Runnable::run, new androidx.work.WorkerFactory())).start().get(5, TimeUnit.SECONDS);
    }

    @Test
    public void delegateWorkOutcomes() throws Exception {
        String name = Delegate.class.getName();
        Delegate.started = null;
        // In order these cover no class name, an unknown class, no stored spec, and a delegate
        // whose start throws because started is still null; each ends in Failure.
        for (Object outcome : new Object[] {delegate(null, true, None.INSTANCE), delegate("no.such.Worker", true, None.INSTANCE),
                delegate(name, false, None.INSTANCE), delegate(name, true, None.INSTANCE)}) {
            assertEquals("Failure", outcome.toString());
        }
        // When the net tracker is blocked, the worker asks to retry instead of starting the
        // delegate.
        assertEquals("Retry", delegate(name, true, new Blocked(1)).toString());
        Delegate.started = new SettableResult();
        Delegate.started.set("delegated");
        // Once the delegate's future holds a value, that value is the worker's result as is.
        assertEquals("delegated", delegate(name, true, None.INSTANCE));
    }

    void loadFont(Uri uri, int resultCode) {
        emoji.FontLoader loader = new emoji.FontLoader(TestHost.application(), new fontcompat.FontHelper(new fonts.FontEntry(uri, resultCode)),
                new support.LoadCallback() {
                    public void onLoaded(DataHolder repo) { calls.add(repo.metadata); }
                    public void onFailed(Throwable error) { calls.add(error.getMessage()); }
                });
        // Running the same loader twice must add nothing the second time, since the expected list
        // has one entry per loader.
        run(99, loader);
        run(99, loader);
    }

    @Test
    public void fontLoadReportsMetadataOrFailure() throws Exception {
        // Hand-built font bytes whose embedded payload is the four bytes DATA; the first expected
        // result is exactly those bytes.
        ByteBuffer font = ByteBuffer.allocate(60).putInt(0x00010000).putShort((short) 1).position(12);
        font.putInt(0x6D657461).putInt(0).putInt(28).putInt(32);
        font.putInt(1).putInt(0).putInt(0).putInt(1).putInt(0x456D6A69).putInt(28).putInt(4).put("DATA".getBytes());
        File file = File.createTempFile("emoji", ".ttf");
        Files.write(file.toPath(), font.array());
        loadFont(Uri.fromFile(file), 0);
        // A non-zero result code is reported as a failure message that includes the code, here 1.
        loadFont(Uri.fromFile(file), 1);
        // A path that does not exist fails when the file is opened.
        loadFont(Uri.fromFile(new File(file + ".missing")), 0);
        file.delete();
        assertEquals(List.of(ByteBuffer.wrap("DATA".getBytes()), "fetchFonts result is not OK. (1)", "Unable to open file."), calls);
    }

    @Test
    public void listenerAdapterKinds() {
        camerabase.RepeatingSpec repeating = new camerabase.RepeatingSpec(Map.of("tag", 1));
        repeating.callbacks.add(new camerabase.CaptureEvents() {
            public void onEvent(int id, camerabase.CaptureResultData r) { calls.add(r); }
        });
        streams.SharedGroup group = new streams.SharedGroup();
        group.children.add(new capture.UseCaseNode(new camerabase.SessionSpec(repeating)));
        // The result reaches the repeating spec's callback wrapped as a TaggedResult that carries
        // the spec's tag bundle and the original timestamp 42.
        new ListenerAdapter(group).onEvent(1, () -> 42L);
        streams.TaggedResult tagged = (streams.TaggedResult) calls.get(0);
        assertTrue(tagged.tagBundle == repeating.tagBundle && tagged.getTimestamp() == 42L);
        capture.MetadataImageQueue queue = new capture.MetadataImageQueue();
        capture.Frame image = new capture.Frame() {
            public long getTimestamp() { return 9; }
            public void close() { }
        };
        queue.images.put(9L, image);
        // Kind 2 pairs the result with the stored image of the same timestamp, 9.
        new ListenerAdapter(2, queue).onEvent(1, () -> 9L);
        assertEquals(9L, queue.ready.get(image).getTimestamp());
        queue.closed = true;
        // A closed queue drops the result, so results stays empty.
        new ListenerAdapter(2, queue).onEvent(1, () -> 10L);
        assertTrue(queue.results.isEmpty());
        // onStatus posts its work to the main looper instead of running it inline; idling drains
        // it before the test ends.
        new ListenerAdapter(0, new model.ProcessingNode()).onStatus(1);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

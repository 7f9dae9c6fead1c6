/*
 * Packs many small deferred jobs into one Runnable so callers can post camera, work, lifecycle,
 * surface and font-loading work to any executor. The kind code picks a body and the target
 * supplies the object it acts on. Most bodies are one call on the target. flushEntries,
 * delegateWork and flushPending hold the longer bodies, and the default branch loads a font.
 * Bodies run whenever the executor reaches them, so several first check the target's current
 * state, such as camera state, cancellation or a listening flag, and do nothing if that state has
 * moved on.
 */
package app.dispatch;

import camerabase.SurfaceTracker;
import camerabase.Terminator;

import coroutines.Dispatcher;
import coroutines.WorkJob;

import surfaceproc.CommandArgs;
import surfaceproc.SurfaceMap;

import workimpl.WorkRuntime;

import support.Checks;
import support.EmojiMetadata;
import support.FileMapping;
import support.LoadCallback;

import events.EventListener;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;
import android.os.Trace;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.github.tfox.flutter_vless.VlessTileService;

import model.SpecDao;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import cameraimpl.CameraDeviceImpl;
import cameraimpl.CameraState;
import cameraimpl.DeviceStateCallback;
import cameraimpl.OpenRetry;
import cameraimpl.ScheduledReopen;
import cameraimpl.SessionNode;

public final class DeferredTask implements Runnable {
   // Selects which task body runs for the wrapped target.
   public final int kind;
   /**
    * Object the selected body acts on; it is cast without checking, so its class must match what
    * the kind expects.
    */
   public final Object target;

   public DeferredTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Publishes store entries to the client. When the client has a key set, only those keys are
    * published; otherwise every key in the store is. prepare() runs first, outside the lock.
    */
   private final void flushEntries() {
      registry.Client client = (registry.Client) this.target;
      client.prepare();
      registry.Store store = client.store;
      Set keys = client.keys;
      synchronized (store.lock) {
         for (Iterator iterator = (keys == null ? store.entries.keySet() : keys).iterator(); iterator.hasNext();) {
            registry.Key key = (registry.Key) iterator.next();
            // Keys missing from the store are skipped; the loop holds the store lock so entries
            // cannot change mid-flush.
            if (store.entries.containsKey(key)) {
               store.publish((registry.Entry) store.entries.get(key));
            }
         }
      }
   }

   /**
    * Settles the worker's future in one of three ways. It sets a Failure result when there is no
    * delegate or no spec, or sets a Retry result when constraints are unmet. Otherwise it leaves the
    * result to the delegate's start future. Nothing runs if the future is already cancelled.
    */
   private final void delegateWork() {
      ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
      checks.Preconditions.checkParameter(worker, "this$0");
      if (!(worker.future.value instanceof futurestate.Cancelled)) {
         // The delegate class name is read from the input data; a value that is not a String is
         // treated as absent.
         Object argument = worker.R.b.a.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
         String className;
         if (argument instanceof String) {
            className = (String) argument;
         } else {
            className = null;
         }
         Logger logger = Logger.get();
         checks.Preconditions.checkExpression(logger, "get()");
         // A missing or empty name goes to the error branch at the end, which sets a Failure result.
         if (className != null && className.length() != 0) {
            WorkerFactory factory = worker.R.e;
            Context context = worker.Q;
            WorkerParameters parameters = worker.U;
            factory.getClass();
            // The created delegate is stored on worker.delegate, where the start step below reads
            // it.
            if ((worker.delegate = WorkerFactory.create(context, className, parameters)) == null) {
               logger.debug(delegation.Tags.TAG, "No worker to delegate to.");
               futurestate.SettableResult future = worker.future;
               checks.Preconditions.checkExpression(future, "future");
               future.set(new ListenableWorker.Result.Failure());
            } else {
               WorkRuntime workManager = WorkRuntime.getInstance(worker.Q);
               SpecDao specDao = workManager.database.specDao();
               String workSpecId = worker.R.a.toString();
               checks.Preconditions.checkExpression(workSpecId, "id.toString()");
               model.Spec spec = specDao.findSpec(workSpecId);
               // If the spec is no longer in the database, the future is set to a Failure result and
               // nothing is started.
               if (spec == null) {
                  futurestate.SettableResult future = worker.future;
                  checks.Preconditions.checkExpression(future, "future");
                  String tag = delegation.Tags.TAG;
                  future.set(new ListenableWorker.Result.Failure());
               } else {
                  model.DataHolder trackers = workManager.trackers;
                  checks.Preconditions.checkExpression(trackers, "workManagerImpl.trackers");
                  constraints.ConstraintChecker checker = new constraints.ConstraintChecker(trackers);
                  Dispatcher dispatcher = (Dispatcher) workManager.taskExecutor.dispatcher;
                  checks.Preconditions.checkExpression(dispatcher, "workManagerImpl.workTask\u2026r.taskCoroutineDispatcher");
                  // A watch job follows constraint changes; the kind-22 task cancels that job when
                  // the worker's future completes, whatever the result.
                  WorkJob job = constraints.ConstraintWatch.listen(checker, spec, dispatcher, worker);
                  worker.future.addListener(new DeferredTask(22, job), new executors.SimpleExecutor(2));
                  // Constraints are also checked once now; if any is unmet, the delegate is never
                  // started and a Retry result is set.
                  if (checker.allMet(spec)) {
                     logger.debug(delegation.Tags.TAG, "Constraints met for delegate ".concat(className));
                     try {
                        ListenableWorker delegate = worker.delegate;
                        checks.Preconditions.checkNotNull(delegate);
                        pending.PendingFuture startFuture = delegate.start();
                        checks.Preconditions.checkExpression(startFuture, "delegate!!.startWork()");
                        // A listener on the start future, run on the executor from worker.R.c,
                        // handles its outcome.
                        startFuture.addListener(new actions.IndexedAction(26, worker, startFuture), worker.R.c);
                     } catch (Throwable e1) {
                        String tag = delegation.Tags.TAG;
                        String message = TextUtil.join("Delegated worker ", className, " threw exception in startWork.");
                        // The exception is logged only when the logger level is 3 or lower.
                        if (logger.level <= 3) {
                           Log.d(tag, message, e1);
                        }
                        // Decided under worker.V: when worker.W is set, the failed start becomes a
                        // Retry result, otherwise a Failure result.
                        synchronized (worker.V) {
                           if (worker.W) {
                              logger.debug(tag, "Constraints were unmet, Retrying.");
                              futurestate.SettableResult future = worker.future;
                              checks.Preconditions.checkExpression(future, "future");
                              future.set(new ListenableWorker.Result.Retry());
                           } else {
                              futurestate.SettableResult future = worker.future;
                              checks.Preconditions.checkExpression(future, "future");
                              future.set(new ListenableWorker.Result.Failure());
                           }
                        }
                     }
                  } else {
                     logger.debug(delegation.Tags.TAG, "Constraints not met for delegate " + className + ". Requesting retry.");
                     futurestate.SettableResult future = worker.future;
                     checks.Preconditions.checkExpression(future, "future");
                     future.set(new ListenableWorker.Result.Retry());
                  }
               }
            }
         } else {
            logger.error(delegation.Tags.TAG, "No worker to delegate to.");
            futurestate.SettableResult future = worker.future;
            checks.Preconditions.checkExpression(future, "future");
            future.set(new ListenableWorker.Result.Failure());
         }
      }
   }

   /**
    * Submits everything pending as one batch under the lock. The finally clears the list even when
    * submitAll throws, so a failed batch is not resubmitted by a later flush.
    */
   private final void flushPending() {
      cameraimpl.CaptureBatcher batcher = (cameraimpl.CaptureBatcher) this.target;
      Object lock;
      lock = batcher.lock;
      synchronized (lock) {
         if (!batcher.pending.isEmpty()) {
            try {
               batcher.submitAll(batcher.pending);
            } finally {
               batcher.pending.clear();
            }
         }
      }
   }

   @Override
   public final void run() {
      VlessTileService noService = null;
      boolean fallback = false;
      switch (this.kind) {
         case 0: {
            ((model.ProcessingNode) ((ListenerAdapter) this.target).target).getClass();
            return;
         }
         case 1:
            ((Refresher) this.target).refresh();
            return;
         case 2: {
            OpenRetry retry = (OpenRetry) this.target;
            // The camera may have changed state since this retry was scheduled, so an open is
            // tried only while it is still PENDING_OPEN or OPENING_WITH_ERROR.
            if (retry.camera.state == CameraState.PENDING_OPEN || retry.camera.state == CameraState.OPENING_WITH_ERROR) {
               retry.camera.tryOpen(false);
            }
            return;
         }
         case 3: {
            EventListener listener = (EventListener) this.target;
            // Refreshes the session only if the device is still OPENED when the task runs.
            if (((CameraDeviceImpl) listener.source).state == CameraState.OPENED) {
               ((CameraDeviceImpl) listener.source).refreshSession();
            }
            return;
         }
         case 4: {
            ((futures.AdapterFuture) this.target).cancel(true);
            return;
         }
         case 5: {
            ((futures.Completion) this.target).set(null);
            return;
         }
         case 6: {
            ((ScheduledFuture) this.target).cancel(true);
            return;
         }
         case 7:
            ((CommandArgs) this.target).close();
            return;
         case 8: {
            surfaceproc.EdgeState edge = (surfaceproc.EdgeState) this.target;
            // The released flag is set before update() so that update sees it.
            edge.released = true;
            edge.update();
            return;
         }
         case 9:
            ((Terminator) this.target).terminate();
            return;
         case 10:
            ((SurfaceTracker) this.target).close();
            return;
         case 11: {
            // Closes every surface entry; a null map means no entries exist and nothing is done.
            AbstractMap map = (SurfaceMap) ((model.ProcessingNode) this.target).surfaces;
            if (map != null) {
               for (surfaceproc.SurfaceEntry entry : (Collection<surfaceproc.SurfaceEntry>) map.values()) {
                  entry.close();
               }
            }
            return;
         }
         case 12: {
            effects.EffectState effect = (effects.EffectState) this.target;
            // As with the edge state, the flag is set before update() reads it.
            effect.released = true;
            effect.update();
            return;
         }
         case 13: {
            AbstractMap map = (SurfaceMap) ((processing.Processor) this.target).surfaces;
            if (map != null) {
               for (surfaceproc.SurfaceEntry entry : (Collection<surfaceproc.SurfaceEntry>) map.values()) {
                  entry.close();
               }
            }
            return;
         }
         case 14:
            ((cameraplugin.StreamState) this.target).active = false;
            return;
         case 15:
            flushEntries();
            return;
         case 16:
            ((flutterinit.EngineLoader) ((startup.InitTask) this.target).loader).jni.prefetchDefaultFontManager();
            return;
         case 17: {
            ((ui.Anchor) this.target).getClass();
            return;
         }
         case 18: {
            CoroutineWorker worker = (CoroutineWorker) this.target;
            checks.Preconditions.checkParameter(worker, "this$0");
            // worker.U is cancelled only when the future ended in cancellation; other outcomes
            // leave it running.
            if (worker.V.value instanceof futurestate.Cancelled) {
               worker.U.cancel(null);
            }
            return;
         }
         case 19: {
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
            checks.Preconditions.checkParameter(owner, "this$0");
            // If resumedCount is 0, pauseSent is set and ON_PAUSE is sent. Then, if startedCounter is 0
            // and pauseSent is set, ON_STOP is sent and stopSent is set. For example, no resumed and no
            // started owners send both events, while no resumed and one started owner send only ON_PAUSE.
            int resumedCount = owner.resumedCounter;
            androidx.lifecycle.LifecycleRegistry lifecycleRegistry = owner.registry;
            if (resumedCount == 0) {
               owner.pauseSent = true;
               lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }
            if (owner.startedCounter == 0 && owner.pauseSent) {
               lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
               owner.stopSent = true;
            }
            return;
         }
         case 20:
            ((io.flutter.plugin.platform.h_2) this.target).d(false);
            return;
         case 21:
            delegateWork();
            return;
         case 22:
            ((WorkJob) this.target).cancel(null);
            return;
         case 23:
            ((CameraDevice) this.target).close();
            return;
         case 24: {
            ScheduledReopen reopen = (ScheduledReopen) this.target;
            // Nothing happens when reopen.cancelled is set. Otherwise the state check asserts the camera
            // is REOPENING or REOPENING_QUIRK, and shouldForceOpen picks a forced open or a normal
            // try.
            if (!reopen.cancelled) {
               Checks.checkState(null,
                     ((DeviceStateCallback) reopen.callback).camera.state == CameraState.REOPENING || ((DeviceStateCallback) reopen.callback).camera.state == CameraState.REOPENING_QUIRK ? true : fallback);
               if (((DeviceStateCallback) reopen.callback).shouldForceOpen()) {
                  ((DeviceStateCallback) reopen.callback).camera.forceOpen(true);
               } else {
                  ((DeviceStateCallback) reopen.callback).camera.tryOpen(true);
               }
            }
            return;
         }
         case 25:
            flushPending();
            return;
         case 26:
            // Calls onSessionFinished on each node, in the set's insertion order.
            for (SessionNode node : (LinkedHashSet<SessionNode>) this.target) {
               node.getClass();
               node.onSessionFinished(node);
            }
            return;
         case 27: {
            // The service is held weakly. A collected or non-listening service is skipped, and the
            // tile is refreshed only if this service is still the active instance.
            VlessTileService tileService = (VlessTileService) ((WeakReference) this.target).get();
            if (tileService != null && tileService.isListening) {
               Reference reference = VlessTileService.activeInstance;
               if ((reference != null ? (VlessTileService) reference.get() : noService) == tileService) {
                  tileService.refreshTile();
               }
            }
            return;
         }
         case 28:
            ((cameracompat.AvailabilityRelay) this.target).delegate.onCameraAccessPrioritiesChanged();
            return;
         // Font loading: fetches the font, builds a typeface, maps the file and reads its metadata
         // into a repo, then reports success or failure to the callback. Returns at once if the
         // callback was already cleared.
         default: {
            emoji.FontLoader fontLoader = (emoji.FontLoader) this.target;
            Object lock;
            lock = fontLoader.lock;
            synchronized (lock) {
               if (fontLoader.callback == null) {
                  return;
               }
            }
            try {
               fonts.FontEntry font = fontLoader.retrieveFont();
               int resultCode = font.resultCode;
               if (resultCode == 2) {
                  Object waitLock;
                  waitLock = fontLoader.lock;
                  synchronized (waitLock) {}
               }
               // Any result code other than 0 becomes an exception, so it reaches onFailed instead
               // of onLoaded.
               if (resultCode != 0) {
                  throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
               }
               model.DataHolder repo;
               try {
                  Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                  fontcompat.FontHelper helper = fontLoader.fontHelper;
                  Context context = fontLoader.context;
                  helper.getClass();
                  fonts.FontEntry[] entries = {font};
                  Typeface typeface = typefaces.TypefaceFactory.IMPL.createFromFonts(context, entries, 0);
                  MappedByteBuffer buffer = FileMapping.mapReadOnly(fontLoader.context, font.uri);
                  // Both the mapped file and the typeface are needed; if either is missing, the
                  // failure path runs.
                  if (buffer == null || typeface == null) {
                     throw new RuntimeException("Unable to open file.");
                  }
                  try {
                     Trace.beginSection("EmojiCompat.MetadataRepo.create");
                     repo = new model.DataHolder(typeface, EmojiMetadata.read(buffer));
                  } catch (Throwable e1) {
                     Trace.endSection();
                     throw e1;
                  }
                  Trace.endSection();
               } catch (Throwable e1) {
                  Trace.endSection();
                  throw e1;
               }
               Trace.endSection();
               // The callback is read again under the lock because it may have been cleared while
               // loading. cleanUp runs after either outcome.
               synchronized (fontLoader.lock) {
                  LoadCallback callback = fontLoader.callback;
                  if (callback != null) {
                     callback.onLoaded(repo);
                  }
               }
               fontLoader.cleanUp();
            } catch (Throwable e) {
               synchronized (fontLoader.lock) {
                  LoadCallback callback = fontLoader.callback;
                  if (callback != null) {
                     callback.onFailed(e);
                  }
               }
               fontLoader.cleanUp();
            }
            return;
         }
      }
   }
}

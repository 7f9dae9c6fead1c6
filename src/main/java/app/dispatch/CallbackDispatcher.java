/*
 * Routes many unrelated callback interfaces through one class. Each instance holds a kind code and
 * a target, and every interface method casts the target to the type that kind expects and runs the
 * matching body. attachCompleter hands a completer to its target and returns a label for the
 * future. onImageAvailable takes frames from an image source. newInstance builds objects
 * reflectively. The remaining methods forward results, failures or completions to the target. The
 * kind chosen at construction must fit both the method that gets called and the target's runtime
 * type, or a ClassCastException follows.
 */
package app.dispatch;

import camerabase.CameraRegistry;
import camerabase.ImageArrivalListener;
import camerabase.ImageSource;

import surfaceproc.CommandArgs;
import surfaceproc.SurfaceHandle;

import support.CameraExecutors;
import support.CameraLog;
import support.ResolverFutures;
import support.ThreadChecks;

import android.util.Log;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import cameraimpl.Task;
import cameraimpl.ZeroLagControl;

import reflection.Allocator;
import reflection.InstanceFactory;

import capture.CameraRuntime;
import capture.Frame;
import capture.SurfaceDemand;
import capture.SurfaceRequestHandler;

public final class CallbackDispatcher implements ImageArrivalListener, futures.Resolver, tasks.SuccessListener, tasks.FailureListener, tasks.CompletionListener, futureutil.AsyncTransform, messaging.ReplyHandler, InstanceFactory, SurfaceRequestHandler {
   // Selects which callback body runs for the wrapped target.
   public final int kind;
   /**
    * Object the selected body acts on; every method casts it without a type check, so its class
    * must match what the kind expects.
    */
   public final Object target;

   public CallbackDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Returns a label describing the future. Kinds 1, 2, 3, 4 and 18 only save the completer on the
    * target. Kinds 12 and 14 schedule work carrying the completer on the target's executor. Any
    * other kind shuts the runtime down and finishes the completer once all cameras are released.
    */
   @Override
   public Object attachCompleter(futures.Completion completer) {
      switch (this.kind) {
         case 1: {
            CameraRegistry repo = (CameraRegistry) this.target;
            // Taken under the registry lock because the shutdown branch reads and creates the
            // deinit future under the same lock.
            synchronized (repo.lock) {
               repo.deinitCompleter = completer;
            }
            return "CameraRepository-deinit";
         }
         case 2: {
            SurfaceHandle surface = (SurfaceHandle) this.target;
            surface.completer = completer;
            return "SettableFuture hashCode: " + surface.hashCode();
         }
         case 3:
            ((CommandArgs) this.target).closeCompleter = completer;
            return "SurfaceOutputImpl close future complete";
         case 4: {
            ((BackgroundWorker) this.target).completer = completer;
            return null;
         }
         case 12: {
            cameraimpl.SessionControl control = (cameraimpl.SessionControl) this.target;
            control.getClass();
            actions.IndexedAction action = new actions.IndexedAction(27, control, completer);
            control.executor.execute(action);
            return "updateSessionConfigAsync";
         }
         case 14: {
            actions.AvailabilitySource source = (actions.AvailabilitySource) this.target;
            ((Executor) source.executor).execute(new Task(2, source, completer));
            return "FetchData for CameraAvailability";
         }
         case 18: {
            cameraimpl.RequestListener listener = (cameraimpl.RequestListener) this.target;
            listener.completer = completer;
            return "RequestCompleteListener[" + listener + "]";
         }
         // Shutdown path: the scheduler is stopped first, then every registered camera is released
         // before the given completer is finished.
         default: {
            CameraRuntime runtime = (CameraRuntime) this.target;
            runtime.scheduler.shutdown();
            CameraRegistry repo = runtime.cameraRegistry;
            Object lock;
            lock = repo.lock;
            pending.PendingFuture deinitFuture;
            synchronized (lock) {
               // With no cameras left, any deinit future already pending is reused, else an
               // already finished one, so a second shutdown neither hangs nor creates a new
               // future.
               if (repo.cameras.isEmpty()) {
                  deinitFuture = repo.deinitFuture;
                  if (deinitFuture == null) {
                     deinitFuture = futureutil.ImmediateFutures.DONE;
                  }
               } else {
                  // The deinit future is created lazily, once per round of releases; the nested
                  // kind-1 dispatcher stores its completer in repo.deinitCompleter.
                  futures.AdapterFuture future = repo.deinitFuture;
                  if (future == null) {
                     future = ResolverFutures.getFuture(new CallbackDispatcher(1, repo));
                     repo.deinitFuture = future;
                  }
                  // Cameras go into the releasing set before their release starts, and the map is
                  // cleared afterwards, so the registry holds no camera while releases are still
                  // running.
                  repo.releasingCameras.addAll(repo.cameras.values());
                  for (camerabase.CameraHandle camera : (Collection<camerabase.CameraHandle>) repo.cameras.values()) {
                     camera.release().addListener(new actions.IndexedAction(3, repo, camera), CameraExecutors.directExecutor());
                  }
                  repo.cameras.clear();
                  deinitFuture = future;
               }
            }
            // The caller's completer is finished by a task on the runtime executor only after the
            // deinit future is done.
            deinitFuture.addListener(new Task(8, runtime, completer), runtime.executor);
            return "CameraX shutdownInternal";
         }
      }
   }

   @Override
   public void onSurfaceRequested(SurfaceDemand request) {
      ((cameraplugin.PreviewHandler) this.target).onSurfaceRequested(request);
   }

   @Override
   public pending.PendingFuture apply(Object input) {
      return (pending.PendingFuture) ((chains.Callback) this.target).invoke(input);
   }

   /**
    * The switch sits inside a catch that rethrows unchanged, so checked exceptions from close()
    * escape without a throws clause.
    */
   @Override
   public void onImageAvailable(ImageSource source) {
      try {
         switch (this.kind) {
            case 0: {
               ((model.ProcessingNode) this.target).getClass();
               try {
                  // Kind 0 takes any stray image and closes it so it is not left open; an
                  // IllegalStateException means nothing could be taken, so there is nothing to
                  // close.
                  AutoCloseable closeable = source.acquireLatestImage();
                  if (closeable != null) {
                     ThreadChecks.checkMainThread();
                     CameraLog.logWarning("CaptureNode",
                           "Discarding ImageProxy which was inadvertently acquired: " + closeable);
                     closeable.close();
                  }
               } catch (IllegalStateException e) {
                  // No image could be acquired, so there is nothing to discard.
               }
               return;
            }
            case 15: {
               ZeroLagControl control = (ZeroLagControl) this.target;
               control.getClass();
               try {
                  // Kind 15 pushes the newest frame into the ring; if taking the frame fails, the
                  // error is only logged and that frame is skipped.
                  Frame frame = source.acquireLatestImage();
                  if (frame != null) {
                     control.imageRing.enqueue(frame);
                  }
               } catch (IllegalStateException e) {
                  CameraLog.logError("ZslControlImpl",
                        "Failed to acquire latest image IllegalStateException = " + e.getMessage());
               }
               return;
            }
            default: {
               capture.MetadataImageQueue queue = (capture.MetadataImageQueue) this.target;
               // The count is raised under the queue lock before enqueueImage runs.
               synchronized (queue.lock) {
                  queue.imageCount++;
               }
               queue.enqueueImage(source);
               return;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * A null reply, or JSON without a boolean "handled" field, counts as not handled. The target is
    * itself a dispatcher whose own target is the key responder.
    */
   @Override
   public void onKeyEventHandled(Object reply) {
      boolean handled = false;
      if (reply != null) {
         try {
            handled = ((JSONObject) reply).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }
      ((KeyResponder) ((CallbackDispatcher) this.target).target).onHandled(handled);
   }

   /**
    * Kind 16 calls a no-arg constructor; any other kind allocates the class through Allocator.
    * Every failure is wrapped in a RuntimeException.
    */
   @Override
   public Object newInstance() {
      Object value = this.target;
      switch (this.kind) {
         case 16: {
            Constructor constructor = (Constructor) value;
            try {
               return constructor.newInstance(null);
            } catch (InstantiationException e) {
               throw new RuntimeException("Failed to invoke constructor '" + reflecthelp.ReflectionUtil.describeConstructor(constructor)
                     + "' with no args", e);
            } catch (InvocationTargetException e) {
               // The exception thrown inside the constructor is attached as the cause, not the
               // reflective wrapper.
               throw new RuntimeException("Failed to invoke constructor '" + reflecthelp.ReflectionUtil.describeConstructor(constructor)
                     + "' with no args", e.getCause());
            } catch (IllegalAccessException e) {
               throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                     e);
            }
         }
         default: {
            Class type = (Class) value;
            try {
               return Allocator.INSTANCE.allocate(type);
            } catch (Exception e) {
               throw new RuntimeException("Unable to create instance of " + type
                     + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                     e);
            }
         }
      }
   }

   /**
    * Closes the channel whatever the task's outcome; the precondition rejects a null task.
    */
   @Override
   public void onComplete(tasks.TaskResult task) {
      checks.Preconditions.checkParameter(task, "it");
      ((channels.TaskChannel) this.target).close();
   }

   /**
    * Kind 5 delivers the result to a sink; any other kind passes it to a callback and drops what
    * the callback returns.
    */
   @Override
   public void onSuccess(Object result) {
      switch (this.kind) {
         case 5: {
            ((cameraplugin.ResultSink) this.target).deliver(result);
            return;
         }
         default: {
            ((chains.Callback) this.target).invoke(result);
            return;
         }
      }
   }

   @Override
   public void onFailure(Exception e) {
      String localizedMessage = e.getLocalizedMessage();
      // Falls back to toString when there is no localized message, so the sink always gets text.
      String message = localizedMessage == null ? e.toString() : localizedMessage;
      ((cameraplugin.ErrorSink) this.target).fail(message);
   }

   // Rethrows any throwable without declaring checked exceptions.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
      // return type only lets callers write throw rethrow(...).
      throw (T) thrown;
   }
}

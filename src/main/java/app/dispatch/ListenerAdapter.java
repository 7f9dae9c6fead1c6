/*
 * Adapts capture events to targets chosen by kind. Kind 1 fans each result out to the repeating
 * callbacks of a shared group's children. Kind 2 files results into a metadata queue for matching
 * with images. Kind 0 reacts to status events by posting a task to the main executor. Other kind
 * and event pairs are ignored.
 */
package app.dispatch;

import camerabase.CaptureEvents;
import camerabase.CaptureResultData;
import camerabase.SessionSpec;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import capture.MetadataImageQueue;
import capture.UseCaseNode;

import support.CameraExecutors;

public final class ListenerAdapter extends CaptureEvents {
   // Selects which callback body runs for the wrapped target.
   public final int kind;
   /**
    * For kind 1 this is a WeakReference to the group; for other kinds it is the object itself.
    */
   public final Object target;

   public ListenerAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void onEvent(int configId, CaptureResultData result) {
      switch (this.kind) {
         case 1: {
            // The group is held weakly so this adapter does not keep it alive; if the group has
            // been collected, the event is dropped.
            streams.SharedGroup group = (streams.SharedGroup) ((WeakReference) this.target).get();
            if (group != null) {
               for (UseCaseNode useCase : (HashSet<UseCaseNode>) group.children) {
                  SessionSpec spec = useCase.sessionSpec;
                  for (CaptureEvents callback : (List<CaptureEvents>) spec.repeatingSpec.callbacks) {
                     // Each child gets the result wrapped with its own repeating tag bundle, with
                     // -1 as the third value.
                     callback.onEvent(configId, new streams.TaggedResult(result, spec.repeatingSpec.tagBundle, -1L));
                  }
               }
            }
            return;
         }
         case 2: {
            MetadataImageQueue queue = (MetadataImageQueue) this.target;
            Object lock;
            lock = queue.lock;
            synchronized (lock) {
               // Results arriving after close are dropped. Otherwise each is stored by timestamp
               // and image matching is tried again.
               if (!queue.closed) {
                  queue.results.put(result.getTimestamp(), new metadata.ResultInfo(result));
                  queue.matchImages();
               }
            }
            return;
         }
         default:
            return;
      }
   }

   @Override
   public void onStatus(int configId) {
      switch (this.kind) {
         case 0:
            // Hands off to a DeferredTask of kind 0 on the main executor instead of acting on the
            // calling thread.
            CameraExecutors.mainExecutor().execute(new DeferredTask(0, this));
            return;
         default:
            return;
      }
   }

   /**
    * Holds the group only weakly; onEvent checks that the reference still resolves.
    */
   public ListenerAdapter(streams.SharedGroup group) {
      this.kind = 1;
      this.target = new WeakReference<>(group);
   }
}

/*
 * A fragment that keeps named lifecycle callbacks in a synchronized map and goes over them on each
 * lifecycle event. Each handler calls the Fragment superclass method first, then walks the current
 * entries. Saving state writes one Bundle per key into the outgoing bundle, and creation looks up
 * each key's Bundle when a saved bundle is present, so keys must stay the same between a save and
 * a restore.
 */
package app.lifecycle;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import app.collection.CallbackMap;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleFragment extends Fragment implements LifecycleHost {

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The superclass method is always called before the callbacks are visited, and every other
    // override here keeps the same order.
    super.onActivityResult(requestCode, resultCode, data);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) callbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void dump(
      String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    super.dump(prefix, fd, writer, args);
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) callbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    for (Map.Entry<String, LifecycleCallback> entry
        : (Set<Map.Entry<String, LifecycleCallback>>) callbacks.entrySet()) {
      LifecycleCallback callback = entry.getValue();
      // On a fresh create the bundle is null, and the lookup by key happens only when restoring.
      if (bundle != null) {
        bundle.getBundle(entry.getKey());
      }
      callback.getClass();
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) callbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) callbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // When no bundle is given, nothing is written for any key.
    if (bundle != null) {
      for (Map.Entry<String, LifecycleCallback> entry
          : (Set<Map.Entry<String, LifecycleCallback>>) callbacks.entrySet()) {
        entry.getValue().getClass();
        Bundle bundle2 = new Bundle();
        // Each callback's key gets an empty Bundle of its own, and a duplicate key would overwrite
        // the previous entry.
        bundle.putBundle(entry.getKey(), bundle2);
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) callbacks.values()) {
      callback.getClass();
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    for (LifecycleCallback callback : (Collection<LifecycleCallback>) callbacks.values()) {
      callback.getClass();
    }
  }

  static {
    new WeakHashMap<>();
  }

  /**
   * Wrapping the map makes single get and put calls synchronized, and it is shared by every
   * lifecycle method above.
   */
  public final Map callbacks = Collections.synchronizedMap(new CallbackMap());
}

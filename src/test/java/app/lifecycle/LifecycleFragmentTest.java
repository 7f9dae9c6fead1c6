/*
 * Drives a LifecycleFragment through a real Robolectric activity and checks that it saves one
 * nested Bundle per registered callback key. It also covers the capacity and null checks of
 * ObjectPool and the equality rules of CompositeKey.
 */
package app.lifecycle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import app.binding.Binding;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleFragmentTest {
    @Test
    public void fragmentWalksItsCallbacksAndSavesOneBundlePerKey() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.callbacks.put("a", new LifecycleCallback());
        fragment.callbacks.put("b", new LifecycleCallback());
        // commitNow attaches the fragment at once, and setup() left the activity resumed, so the
        // fragment is already resumed on the next line.
        controller.get().getFragmentManager().beginTransaction().add(fragment, "gms").commitNow();
        assertTrue(fragment.isResumed());
        Bundle saved = new Bundle();
        fragment.onSaveInstanceState(saved);
        // Each key gets its own Bundle even when its callback writes nothing; if either were
        // absent, getBundle would return null and isEmpty would throw.
        assertTrue(saved.getBundle("a").isEmpty() && saved.getBundle("b").isEmpty());
        // Passing the saved bundle back to onCreate checks that restore accepts what save
        // produced.
        fragment.onCreate(saved);
        // Taking the activity through to destroy must detach the fragment.
        controller.pause().stop().destroy();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void poolAndKeyRules() {
        // The slots array length equals the requested capacity; a capacity of zero is refused, and
        // so is a null source.
        assertEquals(3, ((Object[]) new ObjectPool(3).slots).length);
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
        assertThrows(NullPointerException.class, () -> new ObjectPool((app.source.Source) null, 1));
        Binding binding = new Binding() { };
        // Keys are equal only when they hold the same Binding instance and an equal string; two
        // separate anonymous Binding objects make the keys differ, and a null first part is
        // allowed.
        CompositeKey key = new CompositeKey(null, binding, "t");
        assertEquals(key, new CompositeKey(null, binding, "t"));
        assertEquals(key.hashCode(), new CompositeKey(null, binding, "t").hashCode());
        assertNotEquals(key, new CompositeKey(null, binding, "u"));
        assertNotEquals(key, new CompositeKey(null, new Binding() { }, "t"));
    }
}

package app.collection;

import java.util.HashMap;

/** The map behind LifecycleFragment.callbacks (an ArrayMap in the original library). */
public final class CallbackMap extends HashMap {
}

// Stand-in for Gson's UnsafeAllocator (hands on to Gson).
package reflection;

import com.google.gson.internal.UnsafeAllocator;

public final class Allocator {
    public static final Allocator INSTANCE = new Allocator();

    private Allocator() {
    }

    public Object allocate(Class type) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(type);
    }
}

// Stand-in for Gson's ObjectConstructor (extends it).
package reflection;

import com.google.gson.internal.ObjectConstructor;

public interface InstanceFactory extends ObjectConstructor {
    Object newInstance();

    @Override
    default Object construct() {
        return newInstance();
    }
}

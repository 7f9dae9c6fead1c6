// Stand-in for Gson's ReflectionHelper.
package reflecthelp;

import java.lang.reflect.Constructor;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static String describeConstructor(Constructor constructor) {
        StringBuilder sb = new StringBuilder(constructor.getDeclaringClass().getName()).append('(');
        Class[] types = constructor.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(types[i].getSimpleName());
        }
        return sb.append(')').toString();
    }
}

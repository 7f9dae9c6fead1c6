/*
 * A singleton Kotlin function reference to System.getenv, created with arity 1 and flags 0. It
 * lets an environment lookup be passed around as a Function1 value.
 */
package app.xray;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * 定义环境变量读取函数，接收字符串参数 name，返回字符串 value
 */
public final class EnvReader extends FunctionReferenceImpl implements Function1 {
    public static final EnvReader INSTANCE = new EnvReader(1, System.class, "getenv", "getenv(Ljava/lang/String;)Ljava/lang/String;", 0);

    public EnvReader(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object name) {
        // Returns null when the variable is unset. An argument that is not a String fails the cast
        // with ClassCastException.
        return System.getenv((String) name);
    }
}

/*
 * A Kotlin callback whose four Object fields are reinterpreted according to the variant. Variants
 * 0 and 1 cast them to two LinkedHashSets, a Function1 and a JSONObject, and pass these with the
 * String argument to RoutingUtil.collectEntries. Any other variant treats the argument as a
 * PrivateRuntime and builds a command for a native library from the app's library directory. It
 * then starts that command with a prepared environment, runs a BackgroundTask and returns the
 * Process. Every Throwable, checked or not, leaves through rethrow unchanged.
 */
package app.xray;

import app.core.EnvSetup;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * variant 0/1：收集条目；其他 variant：按运行时配置选择 xray 可执行库并启动进程。
 */
public final class ProcessStarter implements Function1 {
    /**
     * If a field has the wrong type for the variant, the ClassCastException appears only when
     * invoke runs, not at construction.
     */
    public final int variant;
    public final Object service;
    public final Object nativeRuntimeConfig;
    public final Object argument;
    public final Object extra;

    public ProcessStarter(Object service, Object nativeRuntimeConfig, Object argument, Object extra, int variant) {
        this.variant = variant;
        this.service = service;
        this.nativeRuntimeConfig = nativeRuntimeConfig;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                case 0: {
                    String it = (String) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Both variants pass identical arguments, including the trailing true, so
                    // variant 0 and variant 1 behave the same.
                    RoutingUtil.collectEntries((LinkedHashSet) this.service, (LinkedHashSet) this.nativeRuntimeConfig, (Function1) this.argument, (JSONObject) this.extra, it, true);
                    return Unit.INSTANCE;
                }
                case 1: {
                    String it = (String) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    RoutingUtil.collectEntries((LinkedHashSet) this.service, (LinkedHashSet) this.nativeRuntimeConfig, (Function1) this.argument, (JSONObject) this.extra, it, true);
                    return Unit.INSTANCE;
                }
                default: {
                    BackgroundTask backgroundTask = (BackgroundTask) this.extra;
                    PrivateRuntime privateRuntime = (PrivateRuntime) obj;
                    Intrinsics.checkNotNullParameter(privateRuntime, "inputs");
                    NativeRuntimeConfig nativeRuntimeConfig = (NativeRuntimeConfig) this.nativeRuntimeConfig;
                    boolean hasSpec = nativeRuntimeConfig.hasSpec();
                    Context context = (Context) this.service;
                    File libraryDir = new File(context.getApplicationInfo().nativeLibraryDir);
                    // 启用 spec 且 routing preview 库存在时使用它，否则使用 libxray.so
                    File previewLibrary = new File(libraryDir, "libxray_routing_preview.so");
                    // The exists() check runs on every call, so the next start sees a preview
                    // library added or removed in the meantime. The absolute path is passed to
                    // buildCommand.
                    String absolutePath = (!hasSpec || !previewLibrary.exists() ? new File(libraryDir, "libxray.so") : previewLibrary)
                            .getAbsolutePath();
                    List<String> command = privateRuntime.buildCommand(absolutePath, true);
                    String[] commandArray = command.toArray(new String[0]);
                    // Builds the String[] for the ProcessBuilder varargs constructor, with the
                    // same length and elements as commandArray.
                    String[] argv = Arrays.copyOf(commandArray, commandArray.length);
                    // Merges the child's stderr into its stdout, so a single stream carries both.
                    ProcessBuilder builder = new ProcessBuilder(argv).redirectErrorStream(true);
                    Map<String, String> environment = builder.environment();
                    Intrinsics.checkNotNullExpressionValue(environment, "environment(...)");
                    // environment() begins as a copy of this process's environment. EnvSetup.apply
                    // edits that map in place before start, receiving the String field as its
                    // third argument.
                    EnvSetup.apply(context, environment, (String) this.argument);
                    // Removal happens after EnvSetup.apply. So when a spec is present, the child
                    // lacks this variable whether it was inherited or put in the map by that call.
                    if (nativeRuntimeConfig.hasSpec()) {
                        builder.environment().remove("FLUTTER_VLESS_PROTECT_SOCKET");
                    }
                    // If start() throws, for example an IOException, the task never runs, and
                    // rethrow carries the exception out unchecked.
                    Process process = builder.start();
                    try {
                        // The process is returned only if this task completes without throwing.
                        backgroundTask.invoke();
                        Intrinsics.checkNotNull(process);
                        return process;
                    } catch (Throwable error) {
                        Intrinsics.checkNotNull(process);
                        // On failure the process is passed to ProcessSupport.readProcessOutput with these
                        // fixed arguments. Once that returns, the task's original error is
                        // rethrown.
                        ProcessSupport.readProcessOutput(process, 1L, 0, null, 12);
                        throw error;
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrow always throws, so nothing is ever returned and the throw only satisfies the
            // compiler. T is inferred as RuntimeException here, so invoke need not declare checked
            // exceptions.
            throw rethrow(thrown);
        }
    }

    // 以非受检方式重新抛出 start() 等抛出的受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

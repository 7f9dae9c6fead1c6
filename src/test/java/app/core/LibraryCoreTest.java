/*
 * Robolectric tests for the core helpers. They check that a set of encoder and handler singletons
 * refuse a value with one message, and that ApiResultDispatcher turns a Status into a result, a
 * plain failure or a ResolvableApiException. They check that ErrorDetailsBuilder turns errors into
 * three-part lists and that WorkRequestParser reads work-request arguments with defaults and
 * fallbacks. Last, SuspendBlockRunner must return, suspend, rethrow, or fail on a cancelled scope.
 * The helpers sneaky and scope let lambdas throw checked errors and give each case a fresh
 * ScopeCoroutine.
 */
package app.core;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import app.channel.MethodCall;
import app.tasks.CompletionWrapper;
import app.tasks.ResolvableApiException;
import app.work.model.*;
import com.google.android.gms.common.api.Status;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCoreTest {
    @Test
    public void encoderSingletonsRegisterAndRefuseEveryValue() {
        // Each is cast to KeyValueHandler and given key v and a null value; every one throws the
        // same message, which names java.lang.String.
        for (Object encoder : new Object[] {ThrowingRegistryA.INSTANCE, ThrowingRegistryB.INSTANCE, ThrowingRegistryC.INSTANCE, ThrowingRegistryD.INSTANCE,
                ThrowingRegistryE.INSTANCE, ThrowingRegistryF.INSTANCE, ThrowingRegistryG.INSTANCE, ThrowingRegistryH.INSTANCE, UnsupportedHandlerOne.INSTANCE,
                UnsupportedHandlerTwo.INSTANCE, UnsupportedHandlerThree.INSTANCE, UnsupportedHandlerTrio.INSTANCE, UnsupportedHandlerFour.INSTANCE,
                UnsupportedHandlerQuad.INSTANCE, UnsupportedHandlerSeven.INSTANCE}) {
            assertEquals("Couldn't find encoder for type java.lang.String", assertThrows(IllegalStateException.class,
                    () -> ((app.encoding.KeyValueHandler) encoder).handle("v", null)).getMessage());
        }
    }

    @Test
    public void statusResultsAndErrorDetails() {
        CompletionWrapper ok = new CompletionWrapper(), failed = new CompletionWrapper(), resolvable = new CompletionWrapper();
        // A status with code 0 completes with the given result r, code 8 with a message fails with
        // "code: message", and code 6 carrying a PendingIntent fails with a ResolvableApiException
        // holding that intent.
        ApiResultDispatcher.dispatchStatus(new Status(0, null, null), "r", ok);
        ApiResultDispatcher.dispatchStatus(new Status(8, "internal", null), "r", failed);
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        ApiResultDispatcher.dispatchStatus(new Status(6, null, resolution), "r", resolvable);
        assertEquals("r", ok.source.getResult());
        assertEquals("8: internal", failed.source.getException().getMessage());
        assertFalse(failed.source.getException() instanceof ResolvableApiException);
        assertSame(resolution, ((ResolvableApiException) resolvable.source.getException()).getResolution());
        // A ChannelError maps to its code and message with a null third element, though it was
        // built with 1 as its third argument.
        assertEquals(java.util.Arrays.asList("E1", "bad", null), ErrorDetailsBuilder.describeThrowable(new app.messaging.ChannelError("E1", "bad", 1)));
        // Any other throwable gives its toString and simple class name, then "Cause: " with the
        // cause's toString and ", Stacktrace: " with a stack trace starting with the throwable's
        // own toString.
        List details = ErrorDetailsBuilder.describeThrowable(new IllegalStateException("x", new Error("root")));
        assertEquals(List.of("java.lang.IllegalStateException: x", "IllegalStateException"), details.subList(0, 2));
        assertTrue(((String) details.get(2)).startsWith("Cause: java.lang.Error: root, Stacktrace: java.lang.IllegalStateException: x\n"));
    }

    @Test
    public void workRequestArgumentsWithDefaults() {
        Map<String, Object> args = new HashMap<>();
        MethodCall call = new MethodCall("registerOneOffTask", args);
        // With an empty argument map no backoff or out-of-quota policy is set and the constraints
        // keep their defaults.
        assertNull(WorkRequestParser.parseBackoffPolicy(call, () -> 1L));
        assertNull(WorkRequestParser.parseOutOfQuotaPolicy(call));
        Constraints defaults = WorkRequestParser.parseNetworkConstraints(call);
        assertTrue(defaults.requiredNetworkType == NetworkType.NOT_REQUIRED && !defaults.requiresCharging && !defaults.requiresStorageNotLow);
        args.put("backoffPolicyType", "linear");
        args.put("backoffDelayInMilliseconds", 900);
        args.put("networkType", "unmetered");
        args.put("requiresCharging", true);
        args.put("requiresBatteryNotLow", true);
        args.put("outOfQuotaPolicy", "drop_work_request");
        // The supplier's value becomes createdAtMillis, here 77, while the policy and the 900 ms
        // delay come from the arguments.
        app.work.BackoffCriteria backoff = WorkRequestParser.parseBackoffPolicy(call, () -> 77L);
        assertTrue(backoff.policy == BackoffPolicy.LINEAR && backoff.delayMillis == 900 && backoff.createdAtMillis == 77);
        Constraints constraints = WorkRequestParser.parseNetworkConstraints(call);
        assertTrue(constraints.requiredNetworkType == NetworkType.UNMETERED && constraints.requiresCharging && constraints.requiresBatteryNotLow && !constraints.requiresDeviceIdle);
        assertEquals(OutOfQuotaPolicy.DROP_WORK_REQUEST, WorkRequestParser.parseOutOfQuotaPolicy(call));
        // Unknown strings and a non-string network type fall back: backoff to EXPONENTIAL, network
        // type to NOT_REQUIRED, out-of-quota policy to null.
        args.put("backoffPolicyType", "sometimes");
        args.put("networkType", 3);
        args.put("outOfQuotaPolicy", "never");
        assertEquals(BackoffPolicy.EXPONENTIAL, WorkRequestParser.parseBackoffPolicy(call, () -> 1L).policy);
        assertEquals(NetworkType.NOT_REQUIRED, WorkRequestParser.parseNetworkConstraints(call).requiredNetworkType);
        assertNull(WorkRequestParser.parseOutOfQuotaPolicy(call));
    }

    /**
     * Erasure makes the cast unchecked and T is inferred as RuntimeException at the call site, so
     * a lambda can throw any Throwable without declaring it.
     */
    static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * A fresh scope per case; its completion stores any resumed result in resumed[0].
     */
    static kotlinx.coroutines.internal.ScopeCoroutine scope(Object[] resumed) {
        return new kotlinx.coroutines.internal.ScopeCoroutine(EmptyCoroutineContext.INSTANCE, new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { resumed[0] = result; }
        });
    }

    @Test
    public void suspendBlockRunnerReturnsSuspendsOrThrows() {
        Object[] resumed = new Object[1];
        assertEquals("done", SuspendBlockRunner.runCoroutineBlock(scope(resumed), null, (receiver, cont) -> "done"));
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlinx.coroutines.internal.ScopeCoroutine waiting = scope(resumed);
        // COROUTINE_SUSPENDED is handed back as is and the scope stays active.
        assertSame(suspended, SuspendBlockRunner.runCoroutineBlock(waiting, null, (receiver, cont) -> suspended));
        assertTrue(waiting.isActive());
        // A DispatchException wrapping the error ends the same way as the bare error: the inner
        // IllegalStateException is thrown and the scope is cancelled.
        for (Throwable thrown : new Throwable[] {new IllegalStateException("inner"), new kotlinx.coroutines.DispatchException(new IllegalStateException("inner"), kotlinx.coroutines.Dispatchers.getDefault(), EmptyCoroutineContext.INSTANCE)}) {
            kotlinx.coroutines.internal.ScopeCoroutine failing = scope(resumed);
            assertEquals("inner", assertThrows(IllegalStateException.class,
                    () -> SuspendBlockRunner.runCoroutineBlock(failing, null, (receiver, cont) -> { sneaky(thrown); return null; })).getMessage());
            assertTrue(failing.isCancelled());
        }
    }

    @Test
    public void suspendBlockRunnerThrowsOnACancelledScope() {
        kotlinx.coroutines.internal.ScopeCoroutine cancelled = scope(new Object[1]);
        // Cancelling first, with a null cause, makes the runner throw CancellationException even
        // though the block would return done.
        cancelled.cancel((java.util.concurrent.CancellationException) null);
        assertThrows(java.util.concurrent.CancellationException.class,
                () -> SuspendBlockRunner.runCoroutineBlock(cancelled, null, (receiver, cont) -> "done"));
    }
}

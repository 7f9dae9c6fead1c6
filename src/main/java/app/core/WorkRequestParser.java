/*
 * Turns method-call arguments into work-scheduling settings: a backoff policy with its delay,
 * network and device constraints, and an out-of-quota policy. Each enum argument is upper-cased
 * with Locale.ROOT and looked up with valueOf. Any failure during that lookup, including a missing
 * or non-string argument, falls back to a default or to null instead of reaching the caller. The
 * numeric and boolean arguments are cast outside those try blocks.
 */
package app.core;

import app.channel.MethodCall;
import app.util.CollectionUtil;
import app.util.Preconditions;
import app.work.BackoffCriteria;
import app.work.Defaults;
import app.work.TimeSource;
import app.work.model.BackoffPolicy;
import app.work.model.Constraints;
import app.work.model.NetworkType;
import app.work.model.OutOfQuotaPolicy;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public abstract class WorkRequestParser {
    public static BackoffCriteria parseBackoffPolicy(MethodCall call, TimeSource aClock) {
        // With no backoffPolicyType argument there are no backoff criteria at all, not even
        // defaults.
        if (call.argument("backoffPolicyType") == null) {
            return null;
        }
        BackoffPolicy policy;
        try {
            Object value = call.argument("backoffPolicyType");
            Preconditions.checkNotNull(value);
            // Locale.ROOT keeps upper-casing independent of the device language, so enum names map
            // the same way under every locale.
            String upperCase = ((String) value).toUpperCase(Locale.ROOT);
            Preconditions.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            policy = BackoffPolicy.valueOf(upperCase);
        } catch (Exception e) {
            // A non-string or unknown policy name falls back to Defaults.BACKOFF_POLICY.
            policy = Defaults.BACKOFF_POLICY;
        }
        // The delay is read as an Integer, 0 when absent, and widened to long. The third value is
        // aClock.nowMillis() at parse time.
        return new BackoffCriteria(
                policy,
                ((Integer) call.argument("backoffDelayInMilliseconds") != null ? (long) ((Integer) call.argument("backoffDelayInMilliseconds")).intValue() : 0),
                aClock.nowMillis());
    }

    public static Constraints parseNetworkConstraints(MethodCall call) {
        Preconditions.checkNotNullParameter(call, "call");
        NetworkType networkType;
        try {
            Object value = call.argument("networkType");
            // A missing networkType makes checkNotNull throw inside the try, so it also gets
            // Defaults.NETWORK_TYPE.
            Preconditions.checkNotNull(value);
            String upperCase = ((String) value).toUpperCase(Locale.ROOT);
            Preconditions.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            networkType = NetworkType.valueOf(upperCase);
        } catch (Exception e) {
            networkType = Defaults.NETWORK_TYPE;
        }
        boolean z = false;
        // Each flag is false unless it is given as true. A non-Boolean argument throws
        // ClassCastException here, because no try covers it.
        boolean booleanValue = (Boolean) call.argument("requiresBatteryNotLow") != null ? ((Boolean) call.argument("requiresBatteryNotLow")).booleanValue() : false;
        boolean booleanValue2 = (Boolean) call.argument("requiresCharging") != null ? ((Boolean) call.argument("requiresCharging")).booleanValue() : false;
        boolean booleanValue3 = (Boolean) call.argument("requiresDeviceIdle") != null ? ((Boolean) call.argument("requiresDeviceIdle")).booleanValue() : false;
        if ((Boolean) call.argument("requiresStorageNotLow") != null) {
            z = ((Boolean) call.argument("requiresStorageNotLow")).booleanValue();
        }
        Set createSetBuilder = new LinkedHashSet();
        Preconditions.checkNotNullParameter(networkType, "networkType");
        // The flags are passed as charging, device idle, battery not low, storage not low, which
        // is not the order they are read. Two -1 values and an empty unmodifiable set follow.
        return new Constraints(networkType, booleanValue2, booleanValue3, booleanValue, z, -1L, -1L, CollectionUtil.unmodifiableSet(createSetBuilder));
    }

    public static OutOfQuotaPolicy parseOutOfQuotaPolicy(MethodCall call) {
        Preconditions.checkNotNullParameter(call, "call");
        OutOfQuotaPolicy result = null;
        try {
            Object value = call.argument("outOfQuotaPolicy");
            // A missing argument makes checkNotNull throw, so it takes the same silent catch path
            // as an unknown name.
            Preconditions.checkNotNull(value);
            String upperCase = ((String) value).toUpperCase(Locale.ROOT);
            Preconditions.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            result = OutOfQuotaPolicy.valueOf(upperCase);
        } catch (Exception e) {
            // a missing or unknown policy leaves the result null
        }
        return result;
    }
}

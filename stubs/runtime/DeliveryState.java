// Stand-in for kotlin.jvm.internal.Ref.BooleanRef, a shared deliver-once flag.
package runtime;

import java.io.Serializable;

public final class DeliveryState implements Serializable {
    public boolean delivered;

    @Override
    public String toString() {
        return String.valueOf(this.delivered);
    }
}

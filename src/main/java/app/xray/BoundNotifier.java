/*
 * A no-argument Kotlin callback: each call passes one BoundEvent to the listener given at
 * construction and always returns Unit.INSTANCE. Both fields are final, so an instance always
 * sends the same event. Calling it again sends that event again.
 */
package app.xray;

import app.events.EventListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 根据 variant 向 EventListener 上报绑定事件：variant 为 8 时上报 CERTIFICATE_REFS_BOUND，
 * 其余情况上报 ADDRESS_ENVIRONMENT_BOUND。
 */
public final class BoundNotifier implements Function0 {
    /**
     * Any int is accepted. Values outside 0 to 8, including negatives, fall to the default branch.
     */
    public final int variant;
    /**
     * May be null. Every branch checks it before use, so with a null listener invoke does nothing
     * instead of throwing NullPointerException.
     */
    public final EventListener listener;

    public BoundNotifier(EventListener eventListener, int variant) {
        this.variant = variant;
        this.listener = eventListener;
    }

    @Override
    public final Object invoke() {
        // Nine of the ten branches send the same event. For example, variant 3 and variant 42 both
        // call onEvent with ADDRESS_ENVIRONMENT_BOUND. To give one variant its own event, only its
        // case needs to change.
        switch (this.variant) {
            case 0:
                EventListener eventListener = this.listener;
                if (eventListener == null) {
                    return Unit.INSTANCE;
                }
                eventListener.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 1:
                EventListener eventListener2 = this.listener;
                if (eventListener2 == null) {
                    return Unit.INSTANCE;
                }
                eventListener2.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 2:
                EventListener eventListener3 = this.listener;
                if (eventListener3 == null) {
                    return Unit.INSTANCE;
                }
                eventListener3.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 3:
                EventListener eventListener4 = this.listener;
                if (eventListener4 == null) {
                    return Unit.INSTANCE;
                }
                eventListener4.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 4:
                EventListener eventListener5 = this.listener;
                if (eventListener5 == null) {
                    return Unit.INSTANCE;
                }
                eventListener5.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 5:
                EventListener eventListener6 = this.listener;
                if (eventListener6 == null) {
                    return Unit.INSTANCE;
                }
                eventListener6.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 6:
                EventListener eventListener7 = this.listener;
                if (eventListener7 == null) {
                    return Unit.INSTANCE;
                }
                eventListener7.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            case 7:
                EventListener eventListener8 = this.listener;
                if (eventListener8 == null) {
                    return Unit.INSTANCE;
                }
                eventListener8.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
            // This is the only branch that sends CERTIFICATE_REFS_BOUND. Its null handling is the
            // same as the other branches.
            case 8:
                EventListener eventListener9 = this.listener;
                if (eventListener9 == null) {
                    return Unit.INSTANCE;
                }
                eventListener9.onEvent(BoundEvent.CERTIFICATE_REFS_BOUND);
                return Unit.INSTANCE;
            // The default makes the switch return on every path. Without it the method would need
            // a return after the switch to compile.
            default:
                EventListener eventListener10 = this.listener;
                if (eventListener10 == null) {
                    return Unit.INSTANCE;
                }
                eventListener10.onEvent(BoundEvent.ADDRESS_ENVIRONMENT_BOUND);
                return Unit.INSTANCE;
        }
    }
}

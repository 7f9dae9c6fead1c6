/*
 * Immutable copy of the five values held by a ConfigBuilder at construction time. Later changes to
 * the builder do not reach the snapshot.
 */
package app.core;

import app.config.ConfigBuilder;

public final class ConfigSnapshot {
    public final Long longValue;
    public final StateValue state;
    public final Boolean firstFlag;
    public final Boolean secondFlag;
    public final Boolean thirdFlag;

    public ConfigSnapshot(ConfigBuilder builder) {
        this.longValue = builder.longValue;
        // The cast throws ClassCastException if the builder's state holds something other than a
        // StateValue.
        this.state = (StateValue) builder.state;
        this.firstFlag = builder.firstFlag;
        this.secondFlag = builder.secondFlag;
        this.thirdFlag = builder.thirdFlag;
    }
}

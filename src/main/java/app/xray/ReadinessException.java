/*
 * Signals a failed startup readiness step, carrying the StartupStage where it failed and an
 * optional numeric code.
 */
package app.xray;

import java.io.IOException;

public final class ReadinessException extends IOException {
    public final StartupStage stage;
    public final Integer code;

    public ReadinessException(StartupStage stage, Integer code) {
        super("Startup readiness failed");
        this.stage = stage;
        this.code = code;
    }

    /**
     * The stage code goes in the high 32 bits and the code in the low bits, but only when it is 1
     * to 4095; stage code 3 with code 111 gives 12884901999.
     */
    public final long combinedCode() {
        Integer value = code;
        long rawCode = 0L;
        if (value != null) {
            int checked = value.intValue();
            if (!(1 <= checked && checked < 4096)) {
                value = null;
            }
            if (value != null) {
                rawCode = value.intValue();
            }
        }
        return (((long) stage.getCode()) << 32) | rawCode;
    }
}

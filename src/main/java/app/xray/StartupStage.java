/*
 * The readiness step that failed. Each stage has its own non-zero code, which
 * ReadinessException puts in the high 32 bits of its combined code.
 */
package app.xray;

public enum StartupStage {
    DEADLINE(1),
    OWNER(2),
    LOCAL_CONNECT(3),
    SOCKS_METHOD(4),
    SOCKS_AUTH(5),
    SOCKS_REPLY(6),
    HTTP_RESPONSE(7),
    PACKET_CHALLENGE(8),
    INTERRUPTED(9),
    CLEANUP(10);

    private final int code;

    StartupStage(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}

/*
 * Environment lookups for XrayConfigs.parsePorts: INBOUND resolves "env:NAME" inbound ports from
 * this process's environment.
 */
package xray;

import app.xray.EnvReader;

import kotlin.jvm.functions.Function1;

public final class PortMappers {
    public static final Function1 INBOUND = EnvReader.INSTANCE;

    private PortMappers() {
    }
}

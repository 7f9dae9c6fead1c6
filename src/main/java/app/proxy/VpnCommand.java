/*
 * Three commands whose ordinals BoundEvent maps to case numbers 1 to 3.
 */
package app.proxy;

import p3.a_2;
import p3.b_2;

public enum VpnCommand {
    OPEN,
    START,
    STOP;

    private static final a_2 ENTRIES = new b_2(values());
}

/*
 * Holds a table from VpnCommand ordinals to case numbers: OPEN maps to 1, START to 2 and STOP to
 * 3.
 */
package app.proxy;

public abstract class BoundEvent {
    // Maps VpnCommand ordinals to the case numbers used by switches over it.
    public static final int[] $SwitchMap$app$proxy$VpnCommand;

    static {
        int[] map = new int[VpnCommand.values().length];
        // Each assignment has its own try, so a missing constant leaves only its own slot at 0
        // while the others are still filled.
        try {
            map[VpnCommand.OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnCommand.START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[VpnCommand.STOP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$proxy$VpnCommand = map;
    }
}

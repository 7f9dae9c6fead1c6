/*
 * Maps each Mode ordinal to a case number for switches: OPEN 1, START 2, STOP 3. A constant that
 * is missing at run time is skipped through NoSuchFieldError and keeps 0, which matches no case.
 */
package app.proxy;

public abstract class ModeOrdinalMap {

    public static final int[] $SwitchMap$app$proxy$Mode;

    static {
        int[] iArr = new int[VpnCommand.values().length];
        try {
            iArr[VpnCommand.OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[VpnCommand.START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[VpnCommand.STOP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$proxy$Mode = iArr;
    }
}

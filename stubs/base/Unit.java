// Stand-in for kotlin.Unit (its INSTANCE is kotlin.Unit.INSTANCE).
package base;

public class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    protected Unit() {
    }
}

// Stand-in for kotlin.Result.exceptionOrNull on boxed result values (failures are j3.c_2).
package j3;

public final class d_2 {
    private d_2() {
    }

    public static Throwable a(Object result) {
        return result instanceof c_2 ? ((c_2) result).exception : null;
    }
}

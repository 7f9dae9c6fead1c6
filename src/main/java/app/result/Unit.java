/*
 * Subclass of base.Unit whose private constructor stops other classes creating instances.
 */
package app.result;

public final class Unit extends base.Unit {
    private Unit() {
    }
}

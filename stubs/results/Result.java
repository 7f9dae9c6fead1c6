// Stand-in for a sealed result type of a Kotlin library (only its ResolvedValue case is read).
package results;

public interface Result {
}

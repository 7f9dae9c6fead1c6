// Stand-in for the resolved case of results.Result in a Kotlin library.
package values;

import results.Result;

public interface ResolvedValue extends Result {
}

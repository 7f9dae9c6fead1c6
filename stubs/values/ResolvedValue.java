// Stand-in for the resolved case of results.Result in kotlin-stdlib/kotlinx.
package values;

import results.Result;

public interface ResolvedValue extends Result {
}

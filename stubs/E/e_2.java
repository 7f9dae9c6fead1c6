// Stand-in for kotlin.NoWhenBranchMatchedException (hands on to kotlin-stdlib).
package E;

import kotlin.NoWhenBranchMatchedException;

public final class e_2 extends NoWhenBranchMatchedException {
}

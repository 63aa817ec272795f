/*
 * Converts dp to pixels as a Float; for example, 5 dp at density 2 gives 10.
 */
package unnamed

import android.content.res.Resources

object DensityUtil {
    fun toPx(dp: Int) = dp * Resources.getSystem().displayMetrics.density
}

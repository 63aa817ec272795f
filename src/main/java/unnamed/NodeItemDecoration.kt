/*
 * Gives every list item a 5 dp margin on all four sides, truncated to whole pixels; at density
 * 2.625 that is 13 px.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NodeItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = DensityUtil.toPx(5).toInt()
        outRect.set(space, space, space, space)
    }
}

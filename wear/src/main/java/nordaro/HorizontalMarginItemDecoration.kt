package nordaro

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the given margin in pixels on the left and right of every item.
 */
class HorizontalMarginItemDecoration(context: Context, private val horizontalMarginInPx: Int) : RecyclerView.ItemDecoration() {

    /**
     * Both sides get the margin, so two neighbours sit twice it apart: 8 px gives a 16 px gap.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = horizontalMarginInPx
        outRect.left = horizontalMarginInPx
    }
}

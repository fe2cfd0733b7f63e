package app.debug

import android.graphics.Canvas
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.swipe.SwipeBackgroundHelper
import com.ems.masaajidalkuwait.R

/**
 * Swipe-to-remove for a list: a row swiped toward the start shows the red strip with the delete
 * icon behind it; subclasses decide what a swipe does (onSwiped). Rows are not dragged.
 */
abstract class BaseSwipeCallback(protected val activity: FragmentActivity?) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {

    /**
     * With no drag directions a move is never started, and any asked for is refused.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Paints only during a swipe and only while the row is off its resting place.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            SwipeBackgroundHelper.paintToStart(c, viewHolder.itemView, R.drawable.core_swipe_delete, dX)
        }
        // super then shifts the row by dX over the strip, so only the uncovered part of the strip
        // shows.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}

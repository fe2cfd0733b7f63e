/*
 * Connects ItemTouchHelper to a SwipeAdapter. Rows can be long-pressed and dragged up or down, and
 * swiped either way. Each drag step calls onItemMove with the two current adapter positions, and a
 * finished swipe calls onItemDismiss.
 */
package app.swipe

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag (long press, up/down) and swipe (either side) for a SwipeAdapter: a move goes to
 * onItemMove, a swipe to onItemDismiss.
 */
class SwipeCallback(private val adapter: SwipeAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Called for each row the dragged one passes, with their current positions, so one long
        // drag gives several calls. The adapter's Boolean is returned to ItemTouchHelper as is.
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swipes in both directions dismiss the row; the direction is ignored.
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }
}

package app.swipe

/**
 * An adapter whose rows can be dragged to a new place and swiped away (see SwipeCallback).
 */
interface SwipeAdapter {
    /**
     * Called after a row is swiped away; remove it and notify.
     */
    fun onItemDismiss(position: Int)

    /**
     * Return whether the row moved; SwipeCallback hands this back to ItemTouchHelper.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}

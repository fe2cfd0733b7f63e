/*
 * Receives row moves and dismissals by adapter position, from SimpleItemTouchHelperCallback.
 */
package recyclerViewDragSwipeHelper

interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    fun onItemDismiss(position: Int)
}

/*
 * Lets RecyclerView's ItemTouchHelper drive an ItemTouchHelperAdapter. ItemTouchHelper asks
 * getMovementFlags which directions a row may be dragged or swiped. It reports each drag step
 * through onMove and each finished swipe through onSwiped, and both pass adapter positions on to
 * the adapter. The settings are plain fields that ItemTouchHelper reads through the overridden
 * methods whenever it calls them, so a setter changes later behaviour without rebuilding anything.
 */
package recyclerViewDragSwipeHelper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Passes drags (and swipes, when enabled) on to an ItemTouchHelperAdapter.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    /**
     * By default swiping and long-press dragging are on and dragging runs vertically.
     */
    private boolean swipeEnabled = true;
    private boolean longPressDragEnabled = true;
    private boolean horizontalDrag = false;

    /**
     * Largest scroll step in pixels while a dragged item is held past the edge; 0 keeps the default.
     */
    private int maxOutOfBoundsScroll = 0;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    public boolean isHorizontalDrag() {
        return horizontalDrag;
    }

    public void setHorizontalDrag(boolean horizontalDrag) {
        this.horizontalDrag = horizontalDrag;
    }

    public int getMaxOutOfBoundsScroll() {
        return maxOutOfBoundsScroll;
    }

    public void setMaxOutOfBoundsScroll(int type) {
        this.maxOutOfBoundsScroll = type;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag follows the list's axis and swipe goes across it: by default UP/DOWN drag with
        // START/END swipe, and with horizontalDrag, LEFT/RIGHT drag with UP/DOWN swipe.
        int dragFlags = horizontalDrag ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = horizontalDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : ItemTouchHelper.START | ItemTouchHelper.END;
        // Passing 0 for swipe when swiping is off keeps these flags in line with
        // isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, swipeEnabled ? swipeFlags : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // The adapter's answer tells ItemTouchHelper whether the move took place; true makes it
        // treat the dragged row as now sitting at the target's position.
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Swipes in any allowed direction count alike as a dismissal of the row at its current
        // adapter position.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        int value = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
        // Zero or a negative value keeps ItemTouchHelper's own step. Otherwise the step is clamped
        // to plus or minus the limit: with 20, a default of 35 becomes 20 and -50 becomes -20.
        if (maxOutOfBoundsScroll <= 0) {
            return value;
        }
        return Math.max(-maxOutOfBoundsScroll, Math.min(maxOutOfBoundsScroll, value));
    }
}

package app.debug

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView touch listener that reports a tap on a row: the row's view and its adapter
 * position. Scrolls and flings are left to the list.
 */
class ResultsAdapter(context: Context?, private val listener: ItemClickListener?) :
    RecyclerView.OnItemTouchListener {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Only a single tap reports true; scrolls, flings and long presses do not.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        // The detector must see every event of the gesture; it answers true on the up of a tap.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            val position = rv.getChildAdapterPosition(child)
            // A row with no adapter position (being removed or not yet bound) gets no click.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position)
        }
        // Never intercepts, so the rows and the list still get every touch.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

/*
 * Draws a pinned date header over a RecyclerView after the rows are drawn. onDrawOver asks the
 * listener which header the top visible row belongs to, reuses or inflates a header view for that
 * layout, binds and measures it, then draws it at the top. When the next header row touches its
 * bottom edge, the header is drawn shifted up by the overlap instead. A single header view is
 * cached and inflated again only when the layout id changes.
 */
package app.debug

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the date header of the top visible row pinned at the top of a RecyclerView; the next
 * header pushes it up as it arrives.
 */
class DateHeaderDecoration(private val listener: StickyHeaders.Listener) : RecyclerView.ItemDecoration() {
    /**
     * The one cached header view and the layout id it was inflated from; headerFor always replaces
     * both together.
     */
    private var header: View? = null
    private var headerLayout = 0

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // An empty list has no child 0, so nothing is drawn.
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        // A row that is being removed or is not laid out yet has no adapter position, so this
        // frame draws no header.
        if (topPosition == RecyclerView.NO_POSITION) return

        val headerPosition = listener.findDatePosition(topPosition)
        val headerView = headerFor(headerPosition, parent)
        listener.bindItemText(headerView, headerPosition)
        // The header is never added to the parent, so the list never lays it out; it is measured
        // here on every frame. Binding comes first so the measured height fits the new text.
        fixLayoutSize(parent, headerView)

        // The header is laid out at 0, so its bottom equals its measured height; a following
        // header row must reach this line to push it.
        val contactPoint = headerView.bottom
        val childInContact = childInContact(parent, contactPoint)
        if (childInContact != null &&
            listener.isDateAt(parent.getChildAdapterPosition(childInContact))
        ) {
            moveHeader(c, headerView, childInContact)
            return
        }
        drawHeader(c, headerView)
    }

    private fun headerFor(position: Int, parent: RecyclerView): View {
        val layout = listener.dateLayoutFor(position)
        var view = header
        if (view == null || layout != headerLayout) {
            view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            header = view
            headerLayout = layout
        }
        return view!!
    }

    private fun drawHeader(c: Canvas, header: View) {
        c.save()
        c.translate(0f, 0f)
        header.draw(c)
        c.restore()
    }

    private fun moveHeader(c: Canvas, currentHeader: View, nextHeader: View) {
        c.save()
        // Example: with a 40 px header and the next header row's top at 25 px, the header is drawn
        // at 25 - 40 = -15, with 15 px of it off the top.
        c.translate(0f, (nextHeader.top - currentHeader.height).toFloat())
        currentHeader.draw(c)
        c.restore()
    }

    private fun childInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Picks the child whose span covers the contact line: its top at or above the line and
            // its bottom below it.
            if (child.bottom > contactPoint && child.top <= contactPoint) return child
        }
        return null
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // Width is the list's exact width and height is unspecified, so the header takes its own
        // wanted height. Both sizes take off the list's padding and follow the header's own layout
        // params.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height
        )
        view.measure(childWidth, childHeight)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}

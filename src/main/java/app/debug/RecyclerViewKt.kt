/*
 * Adds item clicks to a RecyclerView by setting a click listener on each child as it attaches and
 * clearing it on detach; the position is read from its view holder at click time.
 */
package app.debug

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {

            view.setOnClickListener { v: View? ->
                onClickListener.onItemClick(getChildViewHolder(view).adapterPosition, view)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
                 view.setOnClickListener(null)

        }
    })
}

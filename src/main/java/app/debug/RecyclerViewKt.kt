package app.debug

import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    // Sets a click listener on each child as it is attached and clears it on detach, so recycled
    // views never keep a stale listener.
    j(object : RecyclerView.q_2 {
        override fun b(view: View) {

            view.setOnClickListener { v: View? ->
                onClickListener.onItemClick(h0(view).j(), view)
            }
        }

        override fun d(view: View) {
                 view.setOnClickListener(null)

        }
    })
}

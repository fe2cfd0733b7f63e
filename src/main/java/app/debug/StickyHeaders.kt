package app.debug

import android.view.View
import androidx.annotation.LayoutRes

/** Sticky date headers of a flat list (DateHeaderDecoration draws them). */
object StickyHeaders {
    /** What the list's adapter tells the decoration about its header rows. */
    interface Listener {
        /** Whether the row at [position] is a date header. */
        fun isDateAt(position: Int): Boolean

        /** Fills a header view with the date of the row at [position]. */
        fun bindItemText(itemView: View?, position: Int)

        /**
         * The header layout for the row at [position]. A different value makes the decoration
         * inflate a new header view.
         */
        @LayoutRes
        fun dateLayoutFor(position: Int): Int

        /** The position of the header that the row at [position] belongs to. */
        fun findDatePosition(position: Int): Int
    }
}

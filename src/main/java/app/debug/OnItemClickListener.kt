/*
 * Callback receiving the adapter position and view of a clicked list item.
 */
package app.debug

import android.view.View

interface OnItemClickListener {
    fun onItemClick(position: Int, v: View?)
}

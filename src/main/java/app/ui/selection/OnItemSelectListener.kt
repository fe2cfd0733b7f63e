/*
 * Callback that receives the index of a chosen item.
 */
package app.ui.selection

interface OnItemSelectListener {
    fun onItemSelected(position: Int)
}

/*
 * Minimal RecyclerView holder that only wraps a given root view.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

}

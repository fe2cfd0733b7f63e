/*
 * A radio-button variant of the selection dialog: tapping a row only marks it, and the choice is
 * reported to onSelect when the close button is pressed. onCreate runs on first show. It sizes the
 * dialog to 83% by 75% of the screen and builds the RadioItemAdapter from defaultIndex. The
 * adapter is then exposed so a caller can change its selected index before showing the dialog
 * again.
 */
package app.ui.selection

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.AppLog
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

class SingleSelectionAlertDialogNight(
    private val contextA: Context,
    private val items: List<String?>?,
    var defaultIndex: Int?,
    private val onSelect: (Int) -> Unit,
) : AppCompatDialog(contextA) {
    private var dialogWidth: Int? = null
    private var dialogHeight: Int? = null

    fun showDialog(): SingleSelectionAlertDialogNight {
        this.show()
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val displayMetrics = DisplayMetrics()
        (contextA as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        dialogWidth = (width * 0.83).toInt()
        dialogHeight = (height * 0.75).toInt()

        setContentView(R.layout.filter_1_selection_item_dialog_layout)
        
        findViewById<FrameLayout>(ViewIds.dialogContainer)!!.layoutParams.also {
            it.height = dialogHeight!!
            it.width = dialogWidth!!
        }
        adapter = RadioItemAdapter(items, defaultIndex)

        // A non-null selected index is reported even when it is -1 or another value that matches
        // no row; a null index closes without a callback.
        findViewById<Button>(ViewIds.closeButton)!!.setOnClickListener {
            if (adapter?.selectedIndex != null) {
                onSelect.invoke(adapter?.selectedIndex!!)
            }
            dismiss()
        }

        findViewById<RecyclerView>(ViewIds.itemsList)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@SingleSelectionAlertDialogNight.adapter
        }

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Null until the first show runs onCreate; callers may read it and set its selectedIndex.
     */
    var adapter: RadioItemAdapter? = null
        private set

    inner class RadioItemAdapter(
        private val items: List<String?>?,
        var selectedIndex: Int?,
    ) :
        RecyclerView.Adapter<RadioItemAdapter.RadioItemViewHolder>() {
        init {
            AppLog.log("yyyyyyyy", "${selectedIndex} $items")
        }

        inner class RadioItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onBindViewHolder(holder: RadioItemViewHolder, position: Int) {
            /**
             * items is non-null whenever a row is bound, as getItemCount returns 0 for null items.
             */
            holder.itemView.findViewById<TextView>(ViewIds.itemText).text =
                items!![position]
            /**
             * Tapping a row makes it the selection and redraws every row so only that row shows
             * the selected icon.
             */
            holder.itemView.setOnClickListener {
                selectedIndex = position
                notifyDataSetChanged()
            }
            /**
             * Example: with selectedIndex 2, row 2 gets shape_cblue and every other row gets
             * shape_cbc; with null or -1, no row is marked.
             */
            if (selectedIndex == null || selectedIndex != position) {
                holder.itemView.findViewById<ImageView>(ViewIds.radioIcon).setImageResource(
                    R.drawable.shape_cbc
                )
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.radioIcon).setImageResource(
                    R.drawable.shape_cblue
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.filter_1_selection_item_dialog_layout_item_radio, parent, false)
            return RadioItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            AppLog.log("yyyyyyyyyyy","yyyyyyyyyyy ${items?.size} ${items}")
            return items?.size ?: 0
        }
    }
}

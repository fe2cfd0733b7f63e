/*
 * A dialog lists strings, and tapping a row reports its index to onSelect and closes the dialog.
 * Its layout and size are built in onCreate, which runs when showDialog first shows it. The close
 * button dismisses without reporting anything.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.debug.OnItemClickListener
import app.debug.addOnItemClickListener
import app.resources.AppLog
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R

/**
 * contextA must be an Activity, because onCreate casts it to read the screen size.
 */
class SingleSelectionAlertDialog(
    private val contextA: Context,
    private val items: List<String?>?,
    private val defaultIndex: Int? = null,
    val onSelect: (Int) -> Unit,
) : AppCompatDialog(contextA) {
    private var dialogWidth: Int? = null
    private var dialogHeight: Int? = null
    fun showDialog(): SingleSelectionAlertDialog {
        this.show()
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val displayMetrics = DisplayMetrics()
        (contextA as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        // The dialog takes 83% of screen width and 75% of screen height; on a 1080 x 1920 screen
        // that is 896 x 1440 pixels.
        dialogWidth = (width * 0.83).toInt()
        dialogHeight = (height * 0.75).toInt()

        setContentView(R.layout.filter_1_selection_item_dialog_layout)
        
        findViewById<FrameLayout>(ViewIds.dialogContainer)!!.layoutParams.also {
            it.height = dialogHeight!!
            it.width = dialogWidth!!
        }
        // Closing this way only calls dismiss, so onSelect is not called.
        findViewById<Button>(ViewIds.closeButton)!!.setOnClickListener { dismiss() }

        findViewById<RecyclerView>(ViewIds.itemsList)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = ItemAdapter(items, defaultIndex)
        }.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View?) {
                // The list position equals the index in items, so onSelect gets the index of the
                // tapped string.
                onSelect.invoke(position)
                dismiss()
            }
        })

        // Clears the window's own background so only the layout's drawing shows around the sized
        // container.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    inner class ItemAdapter(private val items: List<String?>?, private val selectedIndex: Int?) :
        RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
        init {
            AppLog.log("yyyyyyyy", "${selectedIndex} $items")
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            /**
             * items is not null here because getItemCount returns 0 for null items, so no row is
             * ever bound.
             */
            holder.itemView.findViewById<TextView>(ViewIds.itemText).text =
                items!![position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.filter_1_selection_item_dialog_layout_item, parent, false)
            return ItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            AppLog.log("yyyyyyyyyyy","yyyyyyyyyyy ${items?.size} ${items}")
            return items?.size ?: 0
        }
    }
}

/*
 * Shows a list of Response rows in a RecyclerView. Each row gets a name, an image that Picasso
 * loads from the app's base URL, a name color chosen by the status field, and a description icon
 * that appears when descStatus contains "1". Tapping one of those rows opens a dialog that renders
 * descArabic as HTML, sized to a fraction of the screen. The adapter keeps the list it was given,
 * so setItems rewrites the caller's list in place. The dialog path needs the context to be an
 * Activity.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.data.Response
import app.resources.ViewIds
import app.util.StringUtils
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.squareup.picasso.Picasso

class AmenitiesAdapter(
        private var context: Context,
        private val items: ArrayList<Response>
) : RecyclerView.Adapter<AmenitiesAdapter.AmenityViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AmenityViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmenityViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.aminities, parent, false)

        return AmenityViewHolder(itemView)
    }

    /**
     * Clears the held list, copies arr into it and redraws every row. The list passed to the
     * constructor is this same object, so the caller sees the change too.
     */
    fun setItems(arr: ArrayList<Response>) {
        items.clear()
        items.addAll(arr)
        notifyDataSetChanged()
    }

    inner class AmenityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(aminity: Response) {
            itemView.findViewById<TextView>(ViewIds.amenityName).text = aminity.name
            Picasso.get()
                    .load(AppApplication.baseUrl + "content/image/" + aminity.image)
                    .into(itemView.findViewById<ImageView>(ViewIds.amenityImage))

            // The name takes the enabled color when StringUtils.contains finds "1" in status, and
            // the disabled color otherwise. Both branches set a color, so a recycled view never
            // keeps the previous row's color.
            if (StringUtils.contains(aminity.status, "1")) {
                itemView.findViewById<TextView>(ViewIds.amenityName).setTextColor(ContextCompat.getColor(context, R.color.aminityEnabled))
            } else {
                itemView.findViewById<TextView>(ViewIds.amenityName).setTextColor(ContextCompat.getColor(context, R.color.aminityDisabled))
            }

            // Stores the position at bind time on the view. The click handler reads it back to
            // find the row's item, so it uses the position from the last bind.
            itemView.tag = adapterPosition
            itemView.setOnClickListener {
                val amenity = items[itemView.tag as Int]

                // This is the same descStatus check that shows the icon below, so only rows that
                // show the icon respond to taps.
                if (StringUtils.contains(amenity.descStatus, "1")) {
                    showHtmlDialog(amenity.descArabic)
                }
            }

            if (StringUtils.contains(aminity.descStatus, "1")) {
                itemView.findViewById<ImageView>(ViewIds.amenityDescriptionIcon).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(ViewIds.amenityDescriptionIcon).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Inflates the description layout into an AlertDialog whose back view dismisses it. The HTML
     * is set as styled text on a TextView and is not loaded into a web view.
     */
    fun showHtmlDialog(html: String?) {
        val conView = LayoutInflater.from(context).inflate(R.layout.aminities_desc, null, false)
        val dialog = AlertDialog.Builder(context).setView(conView).create()
        val tv = conView.findViewById<TextView>(R.id.webView)
        conView.findViewById<View>(R.id.back).setOnClickListener { dialog.dismiss() }

        val displayMetrics = DisplayMetrics()
        // Casts context to Activity to read the display size. A context that is not an Activity
        // throws ClassCastException here.
        val display = (context as Activity).windowManager.defaultDisplay
        display.getMetrics(displayMetrics)

        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24. Older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv.text = Html.fromHtml(html)
        }

        // The window is resized after show(). For example, a 1080×1920 screen gives a dialog of
        // 972×1440 (90% of width, 75% of height).
        dialog.show()
        dialog.window!!.setLayout(
                (width.toDouble() * 0.90).toInt(),
                (height.toDouble() * 0.75).toInt()
        )
    }
}

/*
 * Binds masjid rows showing Arabic name, area, distance, a minutes note and a coloured countdown,
 * and keeps the minutes and distance columns at one shared width. The host sets
 * isCurrentPrayerDisplaying before binding, and that flag decides whether firstIndex is shown as a
 * countdown at all. Width sharing is a feedback loop: after layout, each row posts a check of its
 * two text widths, raises maxWidth when either is wider, and calls notifyDataSetChanged so every
 * row rebinds with the larger value. maxWidth only grows, so the loop ends once no row is wider
 * than it.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.arabic.rtlEmbedStart
import app.data.Masjid
import app.debug.AppUtils
import app.resources.AppLog
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import java.util.Locale

class MasjidMinuteAdapter(private val masjids: ArrayList<Masjid>) :
    RecyclerView.Adapter<MasjidMinuteAdapter.MasjidMinuteViewHolder>() {

    /**
     * Read on every bind, so a change reaches only rows bound afterwards; the host must notify to
     * refresh visible rows.
     */
    var isCurrentPrayerDisplaying = false
    /**
     * Widest measured minutes or distance text, in pixels; zero means nothing has been measured
     * yet and widths are left alone.
     */
    var maxWidth = 0

    inner class MasjidMinuteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindMasjid(masjid: Masjid) {

            itemView.findViewById<TextView>(ViewIds.masjidNameText).text = masjid.masaajidNameAr
            itemView.findViewById<TextView>(ViewIds.areaText).text = masjid.area


            AppLog.debug("wwwwwwwwwwww", "${masjid.notes} ${masjid.firstIndex}")

            // Distance
            val distanceValue: Double? = masjid.distance?.let {
                // A missing or non-numeric distance yields null and clears the text.
                it.toDoubleOrNull()
            }

            if (distanceValue == null) {
                itemView.findViewById<TextView>(ViewIds.distanceText).text = ""
            } else if (distanceValue < 1.0) {
                // Under one kilometre the value is shown in metres, e.g. "0.35" becomes 350 M; the
                // Int cast truncates, so "0.9999" gives 999.
                val meters = (masjid.distance!!.toDouble() * 1000).toInt()
                itemView.findViewById<TextView>(ViewIds.distanceText).text = "$meters M"
            } else {
                // From 1 upward the original string is shown unchanged with Km appended, e.g. "2.5
                // Km".
                itemView.findViewById<TextView>(ViewIds.distanceText).text =
                    masjid.distance + " Km"
            }

            // Minutes and countdown handling
            val note = masjid.notes
            val countDownTime = masjid.firstIndex
            // Without notes the countdown and the minutes text are cleared.
            if (note.isNullOrBlank()) {
                itemView.findViewById<TextView>(ViewIds.countDownText).text = ""
                itemView.findViewById<TextView>(ViewIds.minutesText).text = ""
            } else {
                // Only a whole-number note is shown, prefixed with rtlEmbedStart and followed by
                // the minutes label; any other non-blank note clears the minutes text, but the
                // countdown below still runs.
                val noteInt = note.toIntOrNull()
                if (noteInt != null) {
                    itemView.findViewById<TextView>(ViewIds.minutesText).text =
                        "$rtlEmbedStart $note ${itemView.context.getString(R.string.minutes)}"
                } else {
                    itemView.findViewById<TextView>(ViewIds.minutesText).text = ""
                }

                AppLog.debug("setupPrayerNameSpinner", "isCurrentPrayerDisplaying $isCurrentPrayerDisplaying masjid.display_count_down_time ${masjid.firstIndex}")
                if (isCurrentPrayerDisplaying && countDownTime != null) {
                    // Countdown by range: below -10 it is hidden; 0 shows "00" in red; -10 to -1
                    // use width 3, so -5 becomes "-05" in red; positive values show two digits in
                    // green, e.g. 7 as "07".
                    if (countDownTime < -10) {

                        itemView.findViewById<TextView>(ViewIds.countDownText).text = ""
                        AppUtils.debugLog(" sdasdasdas ")

                    } else if (countDownTime == 0) {

                        itemView.findViewById<TextView>(ViewIds.countDownText).text = String.format(
                            Locale.ENGLISH,
                            "%02d",
                            countDownTime
                        )
                        itemView.findViewById<TextView>(ViewIds.countDownText).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.redForCountdown
                            )
                        )
                        AppUtils.debugLog(" sdasdasdas ")

                    } else if (countDownTime < 0) {

                        itemView.findViewById<TextView>(ViewIds.countDownText).text =
                            String.format(Locale.ENGLISH, "%03d", countDownTime)
                        itemView.findViewById<TextView>(ViewIds.countDownText).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.redForCountdown
                            )
                        )
                        AppUtils.debugLog(" sdasdasdas ")

                    } else {

                        itemView.findViewById<TextView>(ViewIds.countDownText).text =
                            String.format(Locale.ENGLISH, "%02d", countDownTime)
                        itemView.findViewById<TextView>(ViewIds.countDownText).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.green_forCountDown
                            )
                        )
                        AppUtils.debugLog(" sdasdasdas ")
                    }
                } else {

                    itemView.findViewById<TextView>(ViewIds.countDownText).text = ""
                    AppUtils.debugLog(" sdasdasdas ")
                }
                // Set only on this non-blank path; a blank note leaves the view's visibility as it
                // was.
                itemView.findViewById<TextView>(ViewIds.countDownText).visibility = View.VISIBLE
            }

            // make text view same width
            itemView.findViewById<TextView>(ViewIds.minutesText)
                .post {

                    // Runs after layout so the widths are measured; using > means a row already
                    // set to maxWidth triggers no further refresh.
                    if (itemView.findViewById<TextView>(ViewIds.minutesText).width > maxWidth) {
                        maxWidth = itemView.findViewById<TextView>(ViewIds.minutesText).width
                        this@MasjidMinuteAdapter.notifyDataSetChanged()
                    }
                    if (itemView.findViewById<TextView>(ViewIds.distanceText).width > maxWidth) {
                        maxWidth = itemView.findViewById<TextView>(ViewIds.distanceText).width
                        this@MasjidMinuteAdapter.notifyDataSetChanged()
                    }
                }

            // Applies the shared width to both columns, so a row rebound after a wider measurement
            // lines up with the rest.
            if (maxWidth > 0) {
                itemView.findViewById<TextView>(ViewIds.minutesText).width =
                    maxWidth
                itemView.findViewById<TextView>(ViewIds.distanceText).width =
                    maxWidth
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasjidMinuteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.all_masjid_list_item_minute, parent, false)
        return MasjidMinuteViewHolder(view)
    }

    override fun getItemCount(): Int = masjids.size

    override fun onBindViewHolder(holder: MasjidMinuteViewHolder, position: Int) {
        holder.bindMasjid(masjids[position])
    }
}

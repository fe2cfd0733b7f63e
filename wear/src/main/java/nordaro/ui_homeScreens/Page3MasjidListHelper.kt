/*
 * Drives a watch page that lists nearby mosques with the minutes until, or since, each one's iqama
 * for the current prayer. inflate creates the binding, and bindView must follow it to attach the
 * adapter over the shared TimerHelper.masjidList and do a first onMinuteTick. fetchMasjids posts
 * the location on a background thread and parses the reply into MasjidItem rows. It then, on the
 * activity's UI thread, replaces the shared list and calls onMinuteTick, which writes each item's
 * iqama timestamp and coloured minute label and refreshes the adapter. The activity, isPreview and
 * gotoSettings fields are never assigned here, so the host sets them.
 */
package nordaro.ui_homeScreens

import android.app.Activity
import android.graphics.Color
import android.location.Location
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.databinding.FragmentMasjidListBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nordaro.AppApplication
import nordaro.MasjidItem
import nordaro.TimerHelper
import nordaro.ltrEmbed
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class Page3MasjidListHelper {

    /**
     * Set only by inflate and read by every other method, so inflate must run before bindView,
     * onMinuteTick or progressVisible.
     */
    lateinit var binding: FragmentMasjidListBinding
    var masjidAdapter: Page3MasjidListAdapter? = null
    /**
     * Coordinates of the last fetch whose reply parsed fully. It stays null until then, which
     * makes the first fetchMasjids call always go out.
     */
    var lastApiLocation: Location? = null

    fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentMasjidListBinding {
        binding = FragmentMasjidListBinding.inflate(inflater, container, false)
        return binding
    }

    fun bindView(isPreview: Boolean = false) {
        // In preview the layout manager refuses vertical scrolling, so the list stays fixed at its
        // first rows.
        binding.recyclerView.layoutManager = object: LinearLayoutManager(binding.recyclerView.context) {
            override fun canScrollVertically(): Boolean {
                return if(isPreview) false
                else super.canScrollVertically()
            }
        }
        // The adapter is given TimerHelper.masjidList, the same list that fetchMasjids refills and
        // onMinuteTick updates.
        masjidAdapter = Page3MasjidListAdapter(TimerHelper.masjidList, isPreview)
        binding.recyclerView.adapter = masjidAdapter

        // Fills the minute labels right away instead of waiting for the next minute tick.
        onMinuteTick()

        binding.settings.setOnClickListener {
            gotoSettings()
        }

        binding.recyclerView.requestFocus()
        binding.recyclerView.isFocusable = false
        binding.recyclerView.isFocusableInTouchMode = false

        // Every touch on the root is passed to the list, so a drag anywhere on the page scrolls
        // it. The listener returns true in all cases, so in preview touches are consumed and go
        // nowhere.
        binding.rootBIL.setOnTouchListener { v, event ->
            if (!isPreview) {
                binding.recyclerView.onTouchEvent(event)
            }
            true
        }
    }

    /**
     * A no-op by default, so the settings button does nothing until the host assigns this.
     */
    var gotoSettings: () -> Unit = {}

    /**
     * Recomputes each mosque's iqama time and label for the prayer whose checkpoint is next, then
     * redraws the list. Any exception is caught and printed, including the one raised by index -1
     * when the title is not in iqamaPrayers. The offsets are built before any item is written, so
     * a failure there leaves every item's earlier values in place.
     */
    fun onMinuteTick() {
        try {
            val masjidList=TimerHelper.masjidList
            val currentPrayer= TimerHelper.nextIqamaEndCheckPoint

            if(currentPrayer!=null) {
                binding.textPrayerName.setText(currentPrayer.title)
                val nowCal = AppApplication.nowCal

                // Holds one entry per mosque in list order, so the index pass below writes each
                // back to the same item. A null entry means no usable iqama time.
                val offsets: List<Long?> = masjidList.map {
                    // Titles are string resource ids, and iqamaPrayers follows the order of the
                    // five timing fields parsed in fetchMasjids, so this index selects that
                    // prayer's entries.
                    val prayerIndex = iqamaPrayers.indexOf(currentPrayer.title)
                    // Only the exact string "1" marks a fixed clock time; any other value,
                    // including a missing field, uses the relative offset below.
                    val fixed = it.isFixed[prayerIndex]=="1"
                    if (fixed) {
                        try {
                            val offsetCalendar = AppApplication.nowCal
                            // The fixed time is parsed as HH:mm, for example "19:30", and then
                            // moved onto today's year, month and day from nowCal. A value that
                            // fails to parse yields null for this mosque.
                            offsetCalendar.setTimeInMillis(
                                SimpleDateFormat(
                                    "HH:mm",
                                    Locale.ENGLISH
                                ).parse(it.fixedTiming[prayerIndex]).getTime()
                            )
                            offsetCalendar.set(Calendar.YEAR, nowCal.get(Calendar.YEAR))
                            offsetCalendar.set(Calendar.MONTH, nowCal.get(Calendar.MONTH))
                            offsetCalendar.set(
                                Calendar.DAY_OF_MONTH,
                                nowCal.get(Calendar.DAY_OF_MONTH)
                            )
                            // When the checkpoint is tomorrow's Fajr, the fixed time moves a day
                            // ahead so it lies after now.
                            if (currentPrayer?.isTomorrowFajr == true) {
                                offsetCalendar.add(Calendar.DAY_OF_MONTH, 1)
                            }
                            offsetCalendar.timeInMillis
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        // Non-fixed timings count minutes after the adhan, so an adhan at 12:00
                        // with "15" gives 12:15. A non-numeric value or a missing adhan gives
                        // null.
                        val adhan = currentPrayer?.timeStampOfAdhan
                        val value = it.timing[prayerIndex].toLongOrNull()
                        if(value!=null) {
                            if(adhan!=null)
                                adhan + TimeUnit.MINUTES.toMillis(value)
                            else null
                        } else value
                    }
                }


                offsets.withIndex().forEach {
                    masjidList[it.index].displayIqamaTimeStamp = it.value
                }

                // The label depends on the phase. After today's adhan it counts toward the iqama
                // in green, or since it in red. Before the adhan, or for tomorrow's Fajr, it shows
                // the gap between adhan and iqama in the default colour. A null timestamp gives an
                // empty label.
                masjidList.forEach {
                    it.displayMinuteText = it.displayIqamaTimeStamp?.let { timeStamp ->
                       if (!(currentPrayer?.isTomorrowFajr==true)&&currentPrayer.timeStampOfAdhan<nowCal.timeInMillis) {
                            // toMinutes drops the remainder, so 4 min 30 s becomes 4.
                            val timeStampDiff = TimeUnit.MILLISECONDS.toMinutes(
                                abs(
                                    nowCal.timeInMillis
                                            - timeStamp
                                )
                            )
                            if(timeStamp>=nowCal.timeInMillis) {
                                // The added minute rounds the remaining time up: 4 min 30 s left
                                // shows "05", and under a minute left shows "01".
                                val text = format2d(timeStampDiff + 1)
                                val spanText = SpannableString(text)
                                spanText.setSpan(
                                    ForegroundColorSpan(Color.GREEN), 0, spanText.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                spanText
                            } else{
                                // After the iqama passes, the label shows "00" for the first
                                // minute, then "-01" through "-10", and is empty after that.
                                val text = if (timeStampDiff == 0L)
                                    "00"
                                else if (timeStampDiff <= 10L)
                                   ("-"+format2d(timeStampDiff)).ltrEmbed()
                                else
                                    ""
                                val spanColorEnd: Int = Color.parseColor("#cf3030")
                                val spanText = SpannableString(text)
                                spanText.setSpan(
                                    ForegroundColorSpan(spanColorEnd), 0, spanText.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                spanText
                            }
                        } else {
                            // For example, an adhan at 12:00 and an iqama at 12:15 give "15". abs
                            // keeps the value positive if the iqama lies before the adhan.
                            val timeStampDiff = TimeUnit.MILLISECONDS.toMinutes(
                                abs(
                                    currentPrayer.timeStampOfAdhan
                                            - timeStamp
                                )
                            )
                            val text = format2d(timeStampDiff)
                            SpannableString(text)
                        }
                    }?:SpannableString("")
                }
                // Rebinds all rows, since any label may have changed.
                masjidAdapter?.notifyDataSetChanged()
            } else {
                // With no upcoming checkpoint, every label and the prayer name are blanked, and
                // the throw only prints a stack trace through the local catch.
                try {
                    masjidList.forEach {
                        it.displayMinuteText = SpannableString("")
                    }
                    binding.textPrayerName.setText("")
                    throw RuntimeException("No Next Iqama Error")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Pads to at least two digits: 5 gives "05", and 123 stays "123".
     */
    private fun format2d(long: Long): String {
        return String.format(Locale.ENGLISH, "%02d", long)
    }

    /**
     * Posts the change to the activity's UI thread, so it can be called from the fetch thread. It
     * does nothing in preview or while activity is null, and errors inside the UI block are
     * ignored.
     */
    fun progressVisible(visible: Boolean) {
        if (isPreview) return
        try {
            activity?.runOnUiThread {
                try {
                    // Any loaded data hides the offline message, and the spinner is shown only
                    // while the list is still empty and the offline message is hidden.
                    if(!TimerHelper.masjidList.isEmpty()) {
                        binding.noInterNet.visibility = View.GONE
                    }
                    binding.progressBar.visibility =
                        if (visible&&(binding.noInterNet.visibility!=View.VISIBLE)
                            &&TimerHelper.masjidList.isEmpty())
                            View.VISIBLE
                        else
                            View.GONE
                } catch (ex: Exception) {
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Resource ids matched against the checkpoint title in onMinuteTick. The order must stay Fajr
     * to Isha to line up with prayerIds in fetchMasjids.
     */
    val iqamaPrayers: ArrayList<Int> = arrayListOf(
        R.string.fajar,
        R.string.dhuhar,
        R.string.asr,
        R.string.magrib,
        R.string.isha
    )

    /**
     * Read by progressVisible. bindView's parameter of the same name does not assign it, so the
     * host has to set both.
     */
    var isPreview: Boolean = false
    /**
     * Sends a GET on the IO dispatcher to the URL in the system property, or to the default. It
     * returns "OK" only for status 200; other codes and any exception give "NOT_OK".
     */
    suspend fun checkInternet(): String {
        return withContext(Dispatchers.IO) {
            var inetReachable = "NOT_OK"
            try {
                val okHttpClient = OkHttpClient()
                val response = okHttpClient.newCall(
                    Request.Builder()
                        .url(System.getProperty("masaajid.probe.url", "https://google.com"))
                        .build()
                ).execute()
                if (response.code == 200) {
                    inetReachable = "OK"
                }
            } catch (e: Exception) {
            }
            inetReachable
        }
    }

    /**
     * Skips the request when the new position is within 100 metres of lastApiLocation, so a 60 m
     * move fetches nothing. With no saved location the distance counts as Float.MAX_VALUE and the
     * request always goes out. The call and parsing run on a new thread; only the list swap runs
     * on the UI thread.
     */
    fun fetchMasjids(lat: Double, lon: Double) {
        try {
            val distance = lastApiLocation?.let { location ->
                val savedLocation = Location("Saved").apply {
                    latitude = lat
                    longitude = lon
                }
                location.distanceTo(savedLocation)
            } ?: Float.MAX_VALUE

            if (distance <= 100) return

            // The spinner goes through progressVisible, which shows it only while the list is still
            // empty.
            if (TimerHelper.masjidList.isEmpty()) progressVisible(true)

            thread {
                try {
                    // The coordinates are sent as JSON strings, not numbers.
                    val requestBody = """
                    
                {
                    "latitude": "$lat",
                    "longitude": "$lon"
                }
                
            """.trimIndent()
                    val okHttpClient = OkHttpClient()
                    val response = okHttpClient.newCall(
                        Request.Builder()
                            .url(System.getProperty("masaajid.api.base", "https://prayer-api.example/") + "masaajid/mobileapi/masaajid/get_masaajid_list")
                            .post(requestBody.toRequestBody("application/json".toMediaType()))
                            .build()
                    ).execute()
                    val json = response.body?.string()
                    // Any parse failure discards the whole reply and leaves both the list and
                    // lastApiLocation unchanged, so the next call retries.
                    try {
                        val masajidObj = JSONObject(json)
                        val masaajidArray = masajidObj.getJSONArray("masaajid")
                        val prayerIds = arrayOf("fajr", "dhuhr", "asr", "maghrib", "isha")
                        val masaajidItems = (0..<masaajidArray.length()).map {
                            val timingObj = masaajidArray.getJSONObject(it).getJSONObject("timing")
                            val masjidName: String =
                                masaajidArray.getJSONObject(it).getString("masaajid_name_ar")
                            val masjidArea: String =
                                masaajidArray.getJSONObject(it).getString("area")
                            // Each list holds five strings in prayerIds order, and a missing key
                            // becomes an empty string instead of failing the mosque. A missing
                            // name or area, by contrast, throws and discards the whole reply.
                            val timing = prayerIds.map { prayerTitle ->
                                try {
                                    timingObj.getString(prayerTitle)
                                } catch (_: Exception) {
                                    ""
                                }
                            }
                            val isFixed = prayerIds.map { prayerTitle ->
                                try {
                                    timingObj.getString("${prayerTitle}_is_fixed")
                                } catch (_: Exception) {
                                    ""
                                }
                            }
                            val fixedTiming = prayerIds.map { prayerTitle ->
                                try {
                                    timingObj.getString("${prayerTitle}_fixed_time")
                                } catch (_: Exception) {
                                    ""
                                }
                            }
                            MasjidItem(
                                masjidName, masjidArea, timing, isFixed, fixedTiming,)
                        }
                        // Saved only after every item has parsed, and set on this thread before
                        // the UI-thread swap below.
                        lastApiLocation = Location("Saved").apply {
                            latitude = lat
                            longitude = lon
                        }
                        // The swap and onMinuteTick run together on the UI thread, so the new
                        // items get their labels and the adapter is notified in one step. While
                        // activity is null, the fetched list is never applied.
                        activity?.runOnUiThread {
                            try {
                                TimerHelper.masjidList.clear()
                                TimerHelper.masjidList.addAll(
                                    masaajidItems
                                )
                                onMinuteTick()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Runs after both success and failure, so the spinner is cleared whenever the
                // request ends.
                progressVisible(false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Used for runOnUiThread in progressVisible and fetchMasjids; while it is null, those UI
     * updates are skipped.
     */
    var activity: Activity? = null
}

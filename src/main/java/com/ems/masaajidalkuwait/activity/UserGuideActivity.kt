/*
 * Shows a swipeable image guide with a page indicator, and leaves it for MainActivity when the
 * skip button is tapped, back is pressed or the pager keeps settling on its last page. Every exit
 * goes through finishGuide, and the navigated flag lets it run only once: it stores the guide-seen
 * preference, starts MainActivity and finishes. Creating the screen also starts a background sync.
 * The sync fetches masjids changed since the stored LAST_UPDATED time, writes them to the
 * prepopulated database and then moves that time forward.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.adapter.ImagePagerAdapter
import app.callbacks.ActivityCallbacks
import app.db.MasjidDbItem
import app.debug.getEditor
import app.debug.getPrefs
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rd.animation.type.AnimationType
import android.widget.TextView
import com.rd.PageIndicatorView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class UserGuideActivity : BaseActivity(), ActivityCallbacks {

    // Counts scroll callbacks that settle on the last page; enough of them close the guide
    private var lastPageSettleCount = 0

    /**
     * Set by the first finishGuide call, so later triggers such as more settle callbacks or a skip
     * tap do not start MainActivity again.
     */
    private var navigated = false

    override val screenName get() = "User Guide"

    override fun closeDrawer() {
    }

    override fun toggleDrawer() {
    }

    override fun onBackPressed() {
        finishGuide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_user_guide)
        val masjid_pageIndicatorView = findViewById<PageIndicatorView>(R.id.masjid_pageIndicatorView)
        val masjid_pager = findViewById<ViewPager>(R.id.masjid_pager)
        val btn_skipButton = findViewById<TextView>(R.id.btn_skipButton)

        // The dot count comes from the same image list the adapter pages through, so dots and
        // pages stay in step.
        masjid_pageIndicatorView!!.setCount(ImagePagerAdapter.imageResIds.size)
        masjid_pageIndicatorView!!.setSelection(0)
        masjid_pageIndicatorView!!.setAnimationType(AnimationType.SLIDE)

        masjid_pager.adapter = ImagePagerAdapter(this)
        // Keeps two pages on each side of the current one alive.
        masjid_pager.offscreenPageLimit = 2
        masjid_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Only scroll callbacks on the last page count; a swipe back to any earlier page
                // resets the counter.
                if (position == ImagePagerAdapter.imageResIds.size - 1) {
                    // A zero pixel offset means the last page is at rest; the fourth such callback
                    // makes the count 4, which is above 3, and ends the guide.
                    if (positionOffsetPixels == 0) {
                        lastPageSettleCount++
                    }
                    if (lastPageSettleCount > 3) {
                        finishGuide()
                    }
                } else {
                    lastPageSettleCount = 0
                }
            }

            override fun onPageSelected(position: Int) {
                // Keeps the indicator from being given a position outside the image list.
                if (position >= 0 && position < ImagePagerAdapter.imageResIds.size) {
                    masjid_pageIndicatorView.setSelected(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        btn_skipButton.setOnClickListener {
            finishGuide()
        }

        getALlMasjidUpdated()
    }

    fun getALlMasjidUpdated() {
        try {
            // GlobalScope runs on a background dispatcher, so the blocking database and network
            // calls below stay off the main thread. The job is not tied to the activity and keeps
            // running after finish.
            GlobalScope.launch {
                try {

                    // This is null if the database or DAO is null, which skips the first-run pass
                    // below.
                    val allMasjidsDbItems = AppDatabasePrePopulated.getDatabase(AppApplication.instance)?.prePopulatedDao?.fetchAll()
                    // 0 means no sync has finished yet; the value is sent formatted as a
                    // yyyy-MM-dd date.
                    val lastUpdatedTime = getPrefs().getLong("LAST_UPDATED", 0)
                    val json = JsonObject().apply {
                        addProperty("date", SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(lastUpdatedTime))
                    }

                    // blockingFirst waits for the first response and rethrows a failed request,
                    // which the catch below logs.
                    val jsonObject = AppApplication.restService.fetchMasjids(json).blockingFirst()
                    val jsonMasjidArray = jsonObject.get("masaajid").asJsonArray
                    val allMasjidServerItems = Gson().fromJson<ArrayList<MasjidDbItem>>(jsonMasjidArray, object : TypeToken<ArrayList<MasjidDbItem>>() {}.type)
                    // Only a first (full) answer lists every masjid: then local rows with no server
                    // match by masaajidIdString are deleted (the DAO's insert deletes); matched rows
                    // are replaced by the server copy below.
                    if (lastUpdatedTime == 0L) allMasjidsDbItems?.forEach { oldItem ->
                        val newItem = allMasjidServerItems.firstOrNull { it.masaajidId == oldItem.masaajidId }
                        if(newItem == null) {
                            AppDatabasePrePopulated.getDatabase(AppApplication.instance)?.prePopulatedDao?.insert(oldItem)
                        }
                    }

                    AppDatabasePrePopulated.getDatabase(AppApplication.instance)?.prePopulatedDao?.insertAll(allMasjidServerItems)


                    // Written only after the inserts succeed, so a failed run keeps the old time
                    // and the next run asks again from it.
                    getEditor()
                        .putLong("LAST_UPDATED", AppApplication.calendar.timeInMillis)
                        .apply()

                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        } catch (exception: Exception) {

        }

    }

    fun finishGuide() {
        if (!navigated) {
            navigated = true
            // commit writes synchronously, so the flag is stored before MainActivity starts.
            getEditor().putBoolean("USER_GUIDE_27_march_2023", true).commit()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}

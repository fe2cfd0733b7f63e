/*
 * Shows prayer times across seven pages, one PrayerTimesFragment per position, with next and
 * previous buttons and a page indicator that follows the pager. The pager adapter creates pages on
 * demand and records them in the pages array. refreshPrayerTimes fetches Hijri dates once, stores
 * them for pages created later and pushes them into pages that already exist. Page index n is
 * paired with the nth date in the reply.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.data.ArabicDatesItem
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.views.CustomViewPager
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import kotlinx.coroutines.launch

class PrayerTimeFragment2 : BaseFragment2() {
    override val title = "Prayer Time"

    /**
     * Seven slots, matching the adapter count and the indicator count; a slot stays null until the
     * pager builds that page.
     */
    val pages: Array<PrayerTimesFragment?> = arrayOfNulls(7)
    
    private lateinit var pagerAdapter: PrayerTimePagerAdapter

    /** The server's Hijri dates, kept for pages the pager builds after the reply. */
    private var hijriDates: List<ArabicDatesItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_prayer_time_swalah, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.nextButton).setOnClickListener { showNextPage(it) }
        requireView().findViewById<ImageView>(ViewIds.previousButton).setOnClickListener { showPreviousPage(it) }

        requireView().findViewById<PageIndicatorView>(ViewIds.pageIndicator).apply {
            // Fixed at 7 to match getCount and the size of the pages array.
            count = 7
            selection = 0
            setAnimationType(AnimationType.SLIDE)
        }

        pagerAdapter = PrayerTimePagerAdapter(childFragmentManager)
        requireView().findViewById<CustomViewPager>(ViewIds.viewPager).adapter = pagerAdapter

        requireView().findViewById<CustomViewPager>(ViewIds.viewPager).currentItem = 0

        requireView().findViewById<CustomViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Keeps the indicator in step with both swipes and button presses, since each changes
            // the pager's current item.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<PageIndicatorView>(ViewIds.pageIndicator)
                    .apply {
                        selection = position
                    }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        refreshPrayerTimes()
    }

    private fun showNextPage(view: View) {
        requireView().findViewById<CustomViewPager>(ViewIds.viewPager).apply {
            // Moves forward one page from the current item; the page-change listener then updates
            // the indicator.
            currentItem = requireView().findViewById<CustomViewPager>(ViewIds.viewPager).currentItem + 1
        }
    }

    private fun showPreviousPage(view: View) {
        requireView().findViewById<CustomViewPager>(ViewIds.viewPager).apply {
            currentItem = requireView().findViewById<CustomViewPager>(ViewIds.viewPager).currentItem - 1
        }
    }

    private fun refreshPrayerTimes() {
        lifecycleScope.launch {
            // Any failure of the request becomes null, so pages still load prayer times but get a
            // null date text.
            val dates: List<ArabicDatesItem>? = try {
                AppApplication.restService.getHijriDays().arabicDates
            } catch (ex: Exception) {
                null
            }
            
            hijriDates = dates
            // With no dates this prints "hijriDate null", because Kotlin string concatenation
            // renders a null as the text null.
            val hijriDate = "hijriDate " + dates?.joinToString("\n")
            println(hijriDate)

            for ((pageIndex, page) in pages.withIndex()) {
                var hijiDate: ArabicDatesItem? = null
                if (dates != null) {
                    // getOrNull leaves the date null when the reply has fewer entries than pages;
                    // for example, five dates leave pages 5 and 6 without one.
                    hijiDate = dates.getOrNull(pageIndex)
                }
                page?.setDateText(hijiDate?.arabicDate)
                // Null slots are skipped here; those pages take their date in getItem when the
                // pager creates them.
                page?.loadPrayerTimes()
            }
        }
    }

    /**
     * An inner class, so it can read hijriDates and write into pages of the enclosing fragment.
     */
    private inner class PrayerTimePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): PrayerTimesFragment {
            val fragment = PrayerTimesFragment.newInstance(position)
            // Applies any date already fetched; if the reply is still pending, refreshPrayerTimes
            // sets it later through the pages entry stored next.
            fragment.setDateText(hijriDates?.getOrNull(position)?.arabicDate)
            pages[position] = fragment
            return fragment
        }
        override fun getCount() = 7
    }
}

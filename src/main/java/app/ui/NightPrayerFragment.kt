/*
 * Pages through seven days of night prayer times, each shown by a PrayerDayFragment built from its
 * page index, with next and previous arrows and a dot indicator kept in step with the pager. The
 * indicator count and the adapter's page count are both seven and must change together.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import app.resources.ViewIds

import com.ems.masaajidalkuwait.R
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

class NightPrayerFragment : BaseFragment2() {
    override val title: String = "Night Prayer Time"

    /**
     * Filled by getItem as pages are created; a slot is null until its page is first built and is
     * replaced each time the pager recreates that page.
     */
    val pages = arrayOfNulls<PrayerDayFragment>(7)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_prayer_time_night, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.nextButton).setOnClickListener { onNextClicked(it) }
        requireView().findViewById<ImageView>(ViewIds.previousButton).setOnClickListener { onPrevClicked(it) }

        with(requireView().findViewById<PageIndicatorView>(ViewIds.pageIndicator)) {
            count = 7
            selection = 0
            setAnimationType(AnimationType.SLIDE)
        }

        requireView().findViewById<ViewPager>(ViewIds.viewPager).adapter =
            NightPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(ViewIds.viewPager).currentItem = 0
        requireView().findViewById<ViewPager>(ViewIds.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Keeps the dot indicator on the current page; both swipes and arrow taps that
                    // change the page arrive here.
                    requireView().findViewById<PageIndicatorView>(ViewIds.pageIndicator).selection = position
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class NightPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(
        fm
    ) {
        override fun getCount(): Int = 7
        override fun getItem(position: Int): Fragment {
            // The position becomes the day offset that PrayerDayFragment adds to its calendar
            // date, so page 0 has offset 0 and page 6 has offset 6.
            pages[position] = PrayerDayFragment.newInstance(position)
            return pages[position] as PrayerDayFragment
        }
    }

    private fun onNextClicked(v: View) {
        // ViewPager clamps the index to its pages, so next on page 6 (asking for 7) stays on page
        // 6, and previous on page 0 stays on page 0.
        requireView().findViewById<ViewPager>(ViewIds.viewPager).currentItem =
            requireView().findViewById<ViewPager>(ViewIds.viewPager).currentItem + 1
    }

    private fun onPrevClicked(v: View) {
        requireView().findViewById<ViewPager>(ViewIds.viewPager).currentItem =
            requireView().findViewById<ViewPager>(ViewIds.viewPager).currentItem - 1
    }


}

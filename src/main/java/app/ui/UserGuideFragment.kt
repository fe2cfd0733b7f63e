/*
 * Shows the user guide as a ViewPager of image tips, with a page indicator kept in step with the
 * pager. Back either reopens the side menu or does a normal back press, depending on the
 * isFromSideMenu argument.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.adapter.ImageTipsPagerAdapter
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

class UserGuideFragment : BaseFragment2() {
    override val title: String = "User Guide"
    private val tag = "UserGyideFragment"

    private fun onBackClicked(view: View?) {
        if (arguments?.getBoolean("isFromSideMenu", false) == true) {
            callbacks?.showSideMenu()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_user_gyide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            onBackClicked(
                it
            )
        }
        val pageIndicatorView = requireView().findViewById<PageIndicatorView>(ViewIds.pageIndicator)
        // One dot for each entry of ImageTipsPagerAdapter.imageResIds, with the first dot selected
        // at start.
        pageIndicatorView.count = ImageTipsPagerAdapter.imageResIds.size
        pageIndicatorView.selection = 0
        pageIndicatorView.setAnimationType(AnimationType.SLIDE)

        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
        // The adapter is given the host activity; the !! throws if there is none.
        viewPager.adapter = ImageTipsPagerAdapter(activity!!)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Positions outside the indices of imageResIds are ignored, so the indicator never
                // moves past its last dot; with 5 images, for example, only positions 0 to 4
                // update it.
                if (position in ImageTipsPagerAdapter.imageResIds.indices) {
                    requireView().findViewById<PageIndicatorView>(ViewIds.pageIndicator)
                        .setSelected(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }
}

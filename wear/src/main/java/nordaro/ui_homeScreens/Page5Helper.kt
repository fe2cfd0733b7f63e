/*
 * Shows the Hijri date and a main and a sub prayer's name, time and remaining time from
 * TimerHelper in a FragmentPage4Binding layout. Call inflate first, because bindView and
 * onSecondTick use the lateinit binding.
 */
package nordaro.ui_homeScreens

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ems.masaajidalkuwait.databinding.FragmentPage4Binding
import nordaro.TimerHelper

class Page5Helper {

    private lateinit var binding: FragmentPage4Binding
    /**
     * Stays a no-op until the fragment assigns it. The listener reads it on each click.
     */
    var gotoSettings:()->Unit={}


    fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentPage4Binding {
        binding= FragmentPage4Binding.inflate(inflater, container, false)
        return binding
    }

    fun bindView() {

        binding.settings.setOnClickListener {
            gotoSettings()
        }
        // Fills the text immediately instead of waiting for the first tick.
        onSecondTick()
    }


    /**
     * Only copies TimerHelper's current strings into the views and formats nothing here.
     */
    fun onSecondTick() {

        binding.hijriDate.text=TimerHelper.hijri_D_MMM
        binding.t444.text=TimerHelper.page4SubPrayerName
        binding.t11.text=TimerHelper.page4SubPrayerRemaining
        binding.t555.text=TimerHelper.page4SubPrayerTime

        binding.t333.text=TimerHelper.page4MainPrayerName
        binding.t111.text=TimerHelper.page4MainPrayerRemaining
        binding.t222.text=TimerHelper.page4MainPrayerTime
    }
}

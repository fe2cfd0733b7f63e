/*
 * Shows the Hijri date and a main and a sub prayer's name, time and remaining time, all read from
 * TimerHelper, in a FragmentPage3Binding layout. Call inflate first, because bindView and
 * onSecondTick use the lateinit binding and throw before it is set.
 */
package nordaro.ui_homeScreens

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ems.masaajidalkuwait.databinding.FragmentPage3Binding
import nordaro.TimerHelper

class Page4Helper {

    private lateinit var binding: FragmentPage3Binding
    /**
     * The owning fragment replaces this no-op. The listener reads it at click time, so a later
     * assignment still takes effect.
     */
    var gotoSettings:()->Unit={}


    fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentPage3Binding {
        binding= FragmentPage3Binding.inflate(inflater, container, false)
        return binding
    }

    fun bindView() {
        binding.settings.setOnClickListener {
            gotoSettings()
        }
        // Fills the text at once, so the views are not blank until the first tick.
        onSecondTick()
    }


    fun onSecondTick() {
        binding.hijriDate.text=TimerHelper.hijri_D_MMM
        binding.p1.text=TimerHelper.page3SubPrayerName
        binding.t1.text=TimerHelper.page3SubPrayerTime
        binding.t11.text=TimerHelper.page3SubPrayerRemaining

        binding.t13.text=TimerHelper.page3MainPrayerRemaining

        binding.p2.text=TimerHelper.page3MainPrayerName
        binding.t2.text=TimerHelper.page3MainPrayerTime
    }
}

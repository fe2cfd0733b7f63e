/*
 * Holds the first page's binding and copies Hijri-date and prayer texts from TimerHelper into it.
 * inflate has to run before bindView or onSecondTick, because binding is lateinit. gotoSettings
 * does nothing until the owning fragment assigns it.
 */
package nordaro.ui_homeScreens

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ems.masaajidalkuwait.databinding.FragmentPage1Binding
import nordaro.TimerHelper

class Page1Helper {

    lateinit var binding: FragmentPage1Binding

    var gotoSettings: () -> Unit = {}

    fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentPage1Binding {

        binding = FragmentPage1Binding.inflate(inflater, container, false)

        return binding
    }

    fun bindView() {

        // Clicks call gotoSettings when they happen, so a value assigned later is still the one
        // used.
        binding.settings.setOnClickListener {
            gotoSettings()
        }

        // The texts are filled at once, so the page is not blank while it waits for the first
        // tick.
        onSecondTick()
    }

    fun onSecondTick() {

        // Any exception is printed and dropped, including the UninitializedPropertyAccessException
        // thrown if binding was never inflated.
        try {
            binding.hijriDate.text = TimerHelper.hijri_D_MMM
            binding.remaining.text = TimerHelper.prayerRemaining_h_m
            binding.remainingSec.text = TimerHelper.prayerRemaining_s
            binding.textPrayerName.setText(TimerHelper.prayerName)
            binding.textViewPrayerTime.text = TimerHelper.prayerTime

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

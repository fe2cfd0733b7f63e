/*
 * Shows the prayer-time screen with two child tabs, PrayerTimeFragment2 and NightPrayerFragment,
 * sharing one container and switched by hiding one and showing the other. A spinner of areas
 * loaded from assets lets the user change location, and LocationSpinnerListener asks for
 * confirmation in a dialog before anything is saved. On confirm, the choice goes to preferences,
 * then widgets, the prayer timer, adhan alarms, the pages of both tabs and message sync are
 * refreshed. The listener holds the same two tab instances that the first transaction adds, so its
 * refresh reaches the pages on screen. A walk-through overlay is offered while its preference flag
 * is unset.
 */
package app.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import adan.alarm.AdanAlarmScheduler
import app.adapter.AreaSpinnerAdapter
import app.data.Area
import app.debug.AssetLoader
import app.debug.getBoolean2
import app.debug.getEditor
import app.debug.getPrefs
import app.debug.getSelectedLocation
import app.debug.saveSelectedLocation
import app.messaging.MessageSync
import app.resources.log
import app.resources.ShowcaseTarget
import app.resources.ViewIds
import app.resources.WalkThroughKeys
import app.resources.WalkThroughOverlay
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper

class PrayerTimeFragment : BaseFragment2() {
    override val title: String
        get() = ""

    /**
     * Marks the time tab selected and the date tab unselected, then slides the first child in; the
     * transaction only hides and shows, so neither fragment is recreated.
     */
    private fun selectFirstTab(frag1: PrayerTimeFragment2, frag2: NightPrayerFragment, view: View) {
        requireView().findViewById<FrameLayout>(ViewIds.dateTab).isSelected = false
        requireView().findViewById<TextView>(ViewIds.timeTab).isSelected = true
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.anim_slide_in_left, // enter
                R.anim.anim_slide_out_left, // exit
                R.anim.anim_slide_in_right, // popEnter
                R.anim.anim_slide_out_right // popExit
            )
            .hide(frag2).show(frag1)
            .commit()
    }

    /**
     * Mirror of selectFirstTab with the enter and exit animations swapped, showing the second
     * child and hiding the first.
     */
    private fun selectSecondTab(frag1: PrayerTimeFragment2, frag2: NightPrayerFragment, view: View) {
        requireView().findViewById<FrameLayout>(ViewIds.dateTab).isSelected = true
        requireView().findViewById<TextView>(ViewIds.timeTab).isSelected = false
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.anim_slide_in_right, // enter
                R.anim.anim_slide_out_right, // exit
                R.anim.anim_slide_in_left, // popEnter
                R.anim.anim_slide_out_left // popExit
            )
            .hide(frag1).show(frag2)
            .commit()
    }

    private fun onBackClicked(view: View?) {
        // With the isFromSideMenu argument true, back returns to the side menu through the host
        // callbacks; otherwise, including when there are no arguments, it is an ordinary back
        // press.
        if (arguments?.getBoolean("isFromSideMenu", false) == true) {
            callbacks?.showSideMenu()
        } else {
            activity?.onBackPressed()
        }
    }

    private fun openLocationSpinner(view: View?) {
        // A simulated click on the spinner opens its dropdown, which lets the whole location
        // container act as the spinner's trigger.
        requireView().findViewById<Spinner>(ViewIds.locationSpinner).performClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_prayer_time, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // New child instances are made on each view creation; these same two objects are captured
        // by both tab listeners and by LocationSpinnerListener, so all of them act on what the
        // transaction below adds.
        val frag1 = PrayerTimeFragment2()
        val frag2 = NightPrayerFragment()
        requireView().findViewById<TextView>(ViewIds.timeTab).setOnClickListener {
            selectFirstTab(
                frag1,
                frag2,
                it
            )
        }
        requireView().findViewById<FrameLayout>(ViewIds.dateTab).setOnClickListener {
            selectSecondTab(
                frag1,
                frag2,
                it
            )
        }
        // The time tab is shown first, and the tab selection state below matches it. Both tabs are
        // added once and only shown or hidden, so their day pagers keep their pages.
        childFragmentManager.beginTransaction().also {
            // replace clears whatever is already in the container, then frag2 is added over it and
            // hidden in the same transaction, so only frag1 is visible.
            it.replace(R.id.time_layout_container, frag1)
            it.add(R.id.time_layout_container, frag2).hide(frag2)
        }.commit()
        requireView().findViewById<FrameLayout>(ViewIds.dateTab).isSelected = false
        requireView().findViewById<TextView>(ViewIds.timeTab).isSelected = true
        requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            onBackClicked(
                it
            )
        }
        var locationList = AssetLoader.loadFromAssets(requireActivity())
        var adapter = AreaSpinnerAdapter(locationList)
        val spinner = requireView().findViewById<Spinner>(ViewIds.locationSpinner)
        spinner.onItemSelectedListener = null
        spinner.adapter = adapter
        // The label is filled from the stored location's second value; when getSelectedLocation
        // returns null the text is set to null.
        requireView().findViewById<TextView>(ViewIds.locationText).text =
            getPrefs().getSelectedLocation()?.second

        val listener = LocationSpinnerListener(locationList, this, frag1, frag2)

        // An initial selection callback for position 0 maps to no area in the listener, so
        // attaching it leaves the stored location untouched.
        spinner.onItemSelectedListener = listener
        val changeLanguageContainer =
            requireView().findViewById<FrameLayout>(ViewIds.locationContainer)
        changeLanguageContainer.setOnClickListener { openLocationSpinner(it) }
        getPrefs().also {
            // The key combines the walk-through tag with this class's simple name, so the flag is
            // per screen; when getBoolean2 returns true for it, no overlay is shown.
            val key = WalkThroughKeys.walkThroughTag + PrayerTimeFragment::class.java.simpleName
            if (it.getBoolean2(key)) {
                // NOP
            } else {
                WalkThroughOverlay.showIfFirstTime(
                    this,
                    view, requireActivity(),
                    key,
                    arrayListOf(
                        ShowcaseTarget(
                            requireView().findViewById<TextView>(ViewIds.nightTipText),
                            "وقت منتصف الليل ووقت بداية الثلث الأخير من الليل",
                            0.4f
                        ),
                        ShowcaseTarget(
                            requireView().findViewById<ImageView>(
                                ViewIds.tipIcon
                            ), "اضغط لتظهر قائمة فرق التوقيت", 0.4f
                        )
                    )
                )
            }
        }
    }

    /**
     * Turns a spinner pick into a confirmed location change. Spinner position p maps to areas[p -
     * 1], so position 0 acts as a placeholder that selects no area.
     */
    class LocationSpinnerListener(
        private val areas: ArrayList<Area>,
        private val fragment: PrayerTimeFragment,
        private val timeFragment: PrayerTimeFragment2,
        private val nightPrayerFragment: NightPrayerFragment,
    ) : AdapterView.OnItemSelectedListener {

        private fun onConfirmLocation(
            al: AlertDialog?,
            area: Area,
            pos: Int,
            locationList: ArrayList<Area>,
            fragment: PrayerTimeFragment,
            frag1: PrayerTimeFragment2,
            frag2: NightPrayerFragment,
            view: View?,
        ) {
            al?.dismiss()
            log("asdasdasdasdasd", "onItemSelected() called ${area} ${pos}")
            getEditor().also { preferences ->
                val index = locationList.indexOf(area)
                // The area comes from this same list, so indexOf gives its position in it; a null
                // offset is saved as 0.
                preferences.saveSelectedLocation(index, area.nameAr, area.offset ?: 0)
            }
            // The label is read back from preferences rather than from area, so it shows what was
            // actually stored.
            fragment.requireView().findViewById<TextView>(ViewIds.locationText).text =
                getPrefs().getSelectedLocation()?.second
            WidgetHelper.updateAllWidgets()
            log("asdasdasdasdasd", "onItemSelected() called ${area} ${pos}")
            app.arabic.PrayerTimer.scheduleTimer()
            AdanAlarmScheduler.scheduleAlarms(fragment.requireActivity())
            // Only indices 0 to 6 are refreshed in each tab; an index with no entry in pages is
            // skipped by the safe call.
            for (i in 0 until 7) {
                frag1.pages.get(i)?.loadPrayerTimes()
            }
            for (i in 0 until 7) {
                frag2.pages.get(i)?.updateTimes()
            }
            MessageSync.sync()
        }

        private fun onCancelLocation(
            fragment: PrayerTimeFragment,
            al: AlertDialog?,
            view: View?,
        ) {
            // Cancel saves nothing; the label is reset from preferences, which still hold the
            // previous location.
            fragment.requireView().findViewById<TextView>(ViewIds.locationText).text =
                getPrefs().getSelectedLocation()?.second
            al?.dismiss()
        }

        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long,
        ) {
            // Example: position 3 takes areas[2], while position 0 gives getOrNull(-1), which is
            // null, so nothing happens. Picking the area whose nameAr is already stored opens no
            // dialog either.
            val area = areas.getOrNull(position - 1)
            if (area != null && area.nameAr != getPrefs().getSelectedLocation()?.second) {
                // al is only assigned after show() returns, and the button lambdas read it at
                // click time, when it already holds the shown dialog.
                var al: AlertDialog? = null
                val view = fragment.layoutInflater.inflate(R.layout.change_area, null, false)
                view.findViewById<TextView>(ViewIds.changeAreaMessage).text =
                    "هل أنت متأكد من اختيار " + area.nameAr + "؟"
                view.findViewById<Button>(ViewIds.confirmButton)
                    .also {
                        it.text = "نعم"
                    }.setOnClickListener {
                        onConfirmLocation(
                            al,
                            area,
                            position,
                            areas,
                            fragment,
                            timeFragment,
                            nightPrayerFragment,
                            it
                        )
                    }
                view.findViewById<Button>(ViewIds.cancelButton).also {
                    it.text = "إلغاء"
                }.setOnClickListener { onCancelLocation(fragment, al, it) }

                // Not cancelable, so the dialog closes only through its two buttons; the
                // transparent window background lets the inflated layout's own background show.
                AlertDialog.Builder(fragment.requireContext())
                    .setView(view)
                    .setCancelable(false)
                    .show()
                    .also { al = it }
                    .also {
                        it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                AdanAlarmScheduler.scheduleAlarms(fragment.requireActivity())
                // Moving the spinner back to its placeholder means that picking the same area
                // again is still a change and fires onItemSelected; the callback for position 0
                // maps to no area and is ignored.
                fragment.requireView().findViewById<Spinner>(ViewIds.locationSpinner)
                    .setSelection(0)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
        }
    }
}

/*
 * Shows the settings screen: a version label and a set of rows, each of which opens another
 * screen, resets the walkthrough flags or shares a text about the app. Most rows go through
 * callbacks to swap fragments inside the host. Alarm settings and rating start their own
 * activities.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.arabic.rtlEmbedStart
import app.debug.getEditor
import app.debug.getPrefs
import app.resources.WalkThroughKeys
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.AlarmSettingsActivity
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.ReviewRateOurAppActivity

/**
 * A simple Fragment that shows application settings
 */
class SettingsFragment : BaseFragment2() {

    override val title: String = "Settings"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Show the version name of the app
        requireView().findViewById<TextView>(R.id.versionText).apply {
            text = "$rtlEmbedStart" +
                    "${getString(R.string.versionName)} " +
                    "3.3.5".replace(".beta", "") +
                    "$rtlEmbedStart"

        }

        // Set click listeners
        requireView().findViewById<ImageView>(R.id.backButton).setOnClickListener(this::handleBack)
        requireView().findViewById<LinearLayout>(R.id.aboutItem).setOnClickListener(this::openAboutScreen)
        requireView().findViewById<LinearLayout>(R.id.contactItem).setOnClickListener(this::openContactScreen)
        requireView().findViewById<LinearLayout>(R.id.resetItem).setOnClickListener(this::resetPreferences)
        requireView().findViewById<LinearLayout>(R.id.alarmItem).setOnClickListener(this::openAlarmSettings)
        requireView().findViewById<LinearLayout>(R.id.notificationItem).setOnClickListener(this::openNotificationSettings)
        requireView().findViewById<LinearLayout>(R.id.rateItem).setOnClickListener(this::openRateApp)
        requireView().findViewById<LinearLayout>(R.id.shareItem).setOnClickListener(this::shareApp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun handleBack(view: View) {
        // When opened from the side menu, the drawer is reopened rather than popping the back
        // stack.
        if (arguments?.getBoolean("isFromSideMenu", false) == true) {
            callbacks?.openDrawer()
        } else {
            activity?.onBackPressed()
        }
    }

    private fun openAboutScreen(view: View) {
        callbacks?.showFragment(AboutFragment())
    }

    private fun openContactScreen(view: View) {
        // Open the contact us screen
        callbacks?.showFragment(ContactUsFragment())
    }

    /**
     * Only keys containing the walkthrough tag are removed, so other preferences stay as they are.
     * commit writes them synchronously before the host switches to HomeFragment, so the
     * walkthrough overlays show again from then on.
     */
    private fun resetPreferences(view: View) {
        val editor = getEditor()
        getPrefs().all?.keys?.forEach { key ->
            if (key.contains(WalkThroughKeys.walkThroughTag)) {
                editor.remove(key)
            }
        }
        editor.commit()
        // The cast requires the host activity to be MainActivity. The isAdded check skips
        // navigation once the fragment is detached.
        if (isAdded) {
            (activity as MainActivity).navigateToFragment(HomeFragment())
        }
    }

    private fun openAlarmSettings(view: View) {
        startActivity(Intent(activity, AlarmSettingsActivity::class.java))
    }

    private fun openNotificationSettings(view: View) {
        callbacks?.showFragment(FilterQuickListFragment())
    }

    private fun openRateApp(view: View) {
        startActivity(Intent(requireActivity(), ReviewRateOurAppActivity::class.java))
    }

    private fun shareApp(view: View) {
        // trimIndent drops the first line and the last line when they are blank. Here that removes
        // the empty line before the English name and the closing run of spaces, and keeps the
        // rest.
        val sb = "\nMasaajid al Kuwait\n$rtlEmbedStart" +
                "\nمساجد الكويت\u200e\n\n$rtlEmbedStart" +
                "\nhttps://applink.example/prayer-app\n\n" +
                "                                        "

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.trimIndent())
        // A chooser is shown on every share, titled with the shareApp string, and the chosen app
        // receives the text as EXTRA_TEXT.
        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.shareApp)))
    }
}

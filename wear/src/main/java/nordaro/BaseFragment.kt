/*
 * Base fragment whose gotoSettings opens ScreenOrderSelectionActivityRVRV and tells it which page
 * asked.
 */
package nordaro

import android.content.Intent
import androidx.fragment.app.Fragment
import nordaro.ui_screenRearrangeScreen.ScreenOrderSelectionActivityRVRV

open class BaseFragment : Fragment() {

    /**
     * Opens the settings screen on this page.
     */
    fun gotoSettings() {

        // javaClass is the runtime subclass, so the extra names the concrete page rather than
        // BaseFragment.
        startActivity(Intent(requireContext(), ScreenOrderSelectionActivityRVRV::class.java).putExtra("canonicalName", javaClass.canonicalName))
    }
}

/*
 * Shows the second home page through a Page2Helper, which inflates and binds the view. It is wired
 * the same way as Page1Fragment, but it is refreshed when the prayer status changes rather than
 * every second.
 */
package nordaro.ui_homeScreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Page2Fragment : BaseTimeFragment() {

    lateinit var helper: Page2Helper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created in onCreate, so the helper exists before onCreateView inflates through it.
        helper = Page2Helper().apply {

            gotoSettings = this@Page2Fragment::gotoSettings
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return helper.inflate(inflater, container).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        helper.bindView()
    }

    /**
     * Only prayer-status changes are passed on; minute and second ticks keep BaseTimeFragment's
     * empty defaults.
     */
    override fun onPrayerStatusChange() {

        helper.onPrayerStatusChange()
    }

}

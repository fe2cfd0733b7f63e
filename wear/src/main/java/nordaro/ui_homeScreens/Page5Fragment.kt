/*
 * Hosts a screen whose view work is delegated to a Page5Helper: it is created in onCreate,
 * inflated in onCreateView, bound in onViewCreated and refreshed on each onSecondTick.
 */
package nordaro.ui_homeScreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Page5Fragment: BaseTimeFragment() {
    lateinit var helper: Page5Helper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = Page5Helper()
        // Set before the view is bound, so a settings click reaches the base class's gotoSettings.
        helper.gotoSettings=::gotoSettings
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return helper.inflate(inflater, container).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        helper.bindView()

    }

    override fun onSecondTick() {
        helper.onSecondTick()
    }
}

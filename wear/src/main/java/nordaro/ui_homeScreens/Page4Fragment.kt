/*
 * Hosts a screen whose layout and text refresh are delegated to a Page4Helper: it is created in
 * onCreate, inflated in onCreateView, bound in onViewCreated and refreshed on each onSecondTick.
 */
package nordaro.ui_homeScreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Page4Fragment: BaseTimeFragment() {
    lateinit var helper: Page4Helper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = Page4Helper()

        // Assigned before any view exists, so the click listener bound later calls the base
        // class's gotoSettings rather than the no-op default.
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

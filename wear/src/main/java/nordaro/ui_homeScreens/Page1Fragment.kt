/*
 * Shows the first home page through a Page1Helper, which inflates and fills the view. The helper
 * is created with this fragment's gotoSettings, bound once the view exists, and refreshed on every
 * second tick from BaseTimeFragment.
 */
package nordaro.ui_homeScreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Page1Fragment : BaseTimeFragment() {

    lateinit var helper: Page1Helper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The helper is created in onCreate, so it already exists when onCreateView calls inflate.
        helper = Page1Helper().apply {

            gotoSettings = this@Page1Fragment::gotoSettings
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
     * Every second, the page's texts are rewritten from TimerHelper.
     */
    override fun onSecondTick() {

        helper.onSecondTick()
    }
}

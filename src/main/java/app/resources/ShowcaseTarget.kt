package app.resources

import android.view.View

/**
 * One step of a walkthrough (WalkThroughOverlay): the view to circle (or, without one, the
 * centre x, y and radius), its text (a String or a @StringRes id), and where the overlay puts
 * the title and the body (prev/next row) vertically (hxRatio, a ConstraintLayout bias), and
 * what to run when the step shows or hides.
 */
class ShowcaseTarget @JvmOverloads constructor(
    view: View?,
    val text: Any,
    hxRatio: Float = 0.5f,
    onShow: (() -> Unit)? = null
) {
    val anchor: View? = view
    var x: Float = 0f
    var y: Float = 0f
    var radius: Float = 0f
    var titleBias: Float = hxRatio
    /**
     * The body sits 0.1 below the title and is capped at 1, the bottom: 0.5 gives 0.6, 0.95 gives
     * 1.
     */
    var bodyBias: Float = (hxRatio + 0.1f).coerceAtMost(1f)
    var onShow: (() -> Unit)? = onShow
    var onHide: (() -> Unit)? = null
}

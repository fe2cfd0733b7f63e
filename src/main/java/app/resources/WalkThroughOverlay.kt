/*
 * Shows a spotlight walk-through over an activity or fragment, highlighting a list of screen
 * targets with the Spotlight library. showIfFirstTime checks the global skip flag and posts
 * showWalkThrough to the view's message queue. showWalkThrough returns early if the host is gone,
 * and re-enters through the retry helpers after one second while the view has no screen position
 * or the right-hand drawer is open. It then builds one Spotlight target per ShowcaseTarget, and
 * all targets share one inflated overlay whose title, biases and prev/next buttons are refreshed
 * as each target starts. Shared Ref holders carry the current target and the running spotlight
 * into the listeners, and back navigation is disabled while the spotlight runs.
 */
package app.resources

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.arabic.reportException
import app.debug.getBoolean2
import app.debug.getEditor
import app.debug.getPrefs
import app.ui.BaseFragment2
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.BaseActivity
import com.ems.masaajidalkuwait.activity.MainActivity
import com.takusemba.spotlight.OnSpotlightListener
import com.takusemba.spotlight.OnTargetListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target
import com.takusemba.spotlight.effet.RippleEffect
import com.takusemba.spotlight.shape.Circle
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt
import me.grantland.widget.AutofitTextView

object WalkThroughOverlay {

    /**
     * Returns true once the walk-through has been posted to the view, and false when the global
     * skip-all key is set or scheduling throws. The per-screen tag is not read here; it is only
     * written when a walk-through ends or is skipped.
     */
    fun showIfFirstTime(
        host: Any?,
        view: View,
        context: FragmentActivity,
        tag: String,
        showcaseViews: ArrayList<ShowcaseTarget>
    ): Boolean {
        try {

            if (getPrefs().getBoolean2(WalkThroughKeys.walkThroughAllTag))
                return false

            // Mutable holder shared by the target listeners, the drawer lambda and the button
            // handlers, so all of them see which target is showing.
            val currentTarget = Ref.ObjectRef<Target?>()

            // Deferred to the view's queue so layout has a chance to run before the anchor
            // positions are measured.
            view.post {
                showWalkThrough(
                    host,
                    view,
                    context,
                    showcaseViews,
                    tag,
                    currentTarget
                )
            }
            return true

        } catch (e: Exception) {
            reportException(e)
        }
        return false
    }

    private fun showWalkThrough(
        host: Any?,
        view: View,
        context: FragmentActivity,
        showcaseViews: ArrayList<ShowcaseTarget>,
        tag: String,
        currentTargets: Ref.ObjectRef<Target?>
    ) {
        try {
            // Each early return below drops the walk-through silently, without retrying and
            // without storing the tag.
            if (host == null)
                return

            if (host is Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && host.isDestroyed || host.isFinishing)
                    return

            } else if (host is Fragment) {
                if (!host.isAdded)
                    return
            }


            // A y of 0 is taken to mean the view is not laid out yet. The retry goes through
            // showIfFirstTime, so it re-checks the skip-all key, allocates a fresh target holder,
            // and repeats every second while the condition holds.
            val coordinates = IntArray(2)
            view.getLocationOnScreen(coordinates)
            // not yet placed on screen, try again later
            if (coordinates[1] == 0) {
                view.postDelayed({
                    retryOnStartDelay(host, view, context, tag, showcaseViews)
                }, 1000L)
                return
            }

            // While the main activity's right-hand drawer is open, showing is postponed by one
            // second in the same way, so the overlay does not appear over the drawer.
            if (host is BaseFragment2) {
                if (host.activity is MainActivity) {
                    val drawerLayout =
                        (host.activity as MainActivity).findViewById<DrawerLayout>(ViewIds.drawerLayout)
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        view.postDelayed({
                            retryOnDrawerDelay(
                                host,
                                view,
                                context,
                                tag,
                                showcaseViews
                            )
                        }, 1000L)
                        return
                    }
                }
            }

            // inflate with a root attaches the layout to mLayout and returns that root, so mView
            // is the FrameLayout. This one overlay is reused by every target.
            val mLayout = FrameLayout(context)
            val mView: View =
                context.layoutInflater.inflate(R.layout.layout_walk_through_overlay, mLayout)
            val spotlightTargets = ArrayList<Target>()
            for (showcaseView in showcaseViews) {
                // Targets with no anchor view use their own fixed x, y and radius. Otherwise the
                // centre and radius are measured from the anchor's current screen position.
                val (cx, cy, radius) = if (showcaseView.anchor == null) {
                    Triple(showcaseView.x, showcaseView.y, showcaseView.radius)
                } else {
                    getSpotlightCenter(showcaseView.anchor!!)
                }
                AppLog.log(
                    "iiiiiiiiiiiii",
                    "setupSpotlight: " + radius + " " + showcaseViews.indexOf(showcaseView)
                )
                // The ripple grows from the circle radius to 1.75 times it, for example from 100
                // px to 175 px.
                val spotlightTarget = Target.Builder().setAnchor(
                    cx, cy
                ).setShape(
                    Circle(
                        radius
                    )
                ).setEffect(
                    RippleEffect(
                        radius,
                        radius * 1.75f,
                        Color.WHITE
                    )
                ).setOverlay(
                    mView
                ).setOnTargetListener(object : OnTargetListener {

                    override fun onStarted(dialogTarget: Target) {
                        AppLog.log("Spotlight Target", "onStarted() called")
                        // Recorded first because the prev/next visibility below and the button
                        // handlers all locate the showing target by its index in spotlightTargets.
                        currentTargets.element = dialogTarget

                        (mView.findViewById<TextView>(ViewIds.title).layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                            showcaseView.titleBias
                        // Assigning the same params back is what makes the changed vertical bias
                        // take effect, since setting layout params requests a new layout.
                        mView.findViewById<TextView>(ViewIds.title).layoutParams =
                            mView.findViewById<TextView>(ViewIds.title).layoutParams
                        (mView.findViewById<LinearLayout>(ViewIds.body).layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                            showcaseView.bodyBias
                        mView.findViewById<LinearLayout>(ViewIds.body).layoutParams =
                            mView.findViewById<LinearLayout>(ViewIds.body).layoutParams

                        // An Int text is treated as a string resource id; any other value is shown
                        // through toString.
                        if (showcaseView.text is Int)
                            mView.findViewById<TextView>(ViewIds.title)
                                .setText(showcaseView.text.toInt())
                        else
                            mView.findViewById<TextView>(ViewIds.title).text =
                                showcaseView.text.toString()

                        // At index 0, getOrNull(-1) returns null, so prev is hidden on the first
                        // target; likewise, next is hidden on the last.
                        mView.findViewById<TextView>(ViewIds.prev).visibility =
                            if (spotlightTargets.getOrNull(spotlightTargets.indexOf(currentTargets.element!!) - 1) == null)
                                View.INVISIBLE
                            else
                                View.VISIBLE

                        mView.findViewById<TextView>(ViewIds.next).visibility =
                            if (spotlightTargets.getOrNull(spotlightTargets.indexOf(currentTargets.element!!) + 1) == null)
                                View.INVISIBLE
                            else
                                View.VISIBLE

                        showcaseView.onShow?.invoke()
                    }

                    override fun onEnded() {
                        AppLog.log("Spotlight Target", "onEnded() called")
                        showcaseView.onHide?.invoke()
                    }
                }).build()

                // Preloading the first target means currentTargets is non-null from the start,
                // before any onStarted callback has run.
                if (spotlightTargets.isEmpty())
                    currentTargets.element = spotlightTarget

                spotlightTargets.add(spotlightTarget)
            }

            // Holder so the click listeners, created after build, can reach the spotlight
            // instance.
            val spotlightHolder = Ref.ObjectRef<Spotlight>()
            val spotlight = Spotlight.Builder(context)
                .setTargets(spotlightTargets)
                .setDuration(200L)
                .setBackgroundColorRes(R.color.black_overlay2)
                .drawer(
                    { canvas: Canvas, radius: Int, _: Int, paint: Paint ->
                        canvas.drawCircle(
                            currentTargets.element?.anchor?.x!!,
                            currentTargets.element?.anchor?.y!!,
                            radius.toFloat(),
                            paint
                        )
                    })
                .setAnimation(DecelerateInterpolator(2F))
                .setOnSpotlightListener(object : OnSpotlightListener {
                    override fun onStarted() {
                        AppLog.log("Spotlight", "onStarted() called")
                        // Back navigation is blocked on the host activity, or on the fragment's
                        // activity, for as long as the spotlight runs.
                        if (host is BaseActivity)
                            host.backDisabled = true
                        else if (host is Fragment && host.activity is BaseActivity)
                            (host.activity as BaseActivity).backDisabled = true
                    }

                    override fun onEnded() {
                        AppLog.log("Spotlight", "onEnded() called")
                        // Marks this walk-through's tag as shown whenever the spotlight ends,
                        // whether it finished normally or was skipped.
                        getEditor().putBoolean(tag, true).apply()
                        if (host is BaseActivity)
                            host.backDisabled = false
                        else if (host is Fragment && host.activity is BaseActivity)
                            (host.activity as BaseActivity).backDisabled = false
                    }
                }).build()

            spotlightHolder.element = spotlight
            spotlight.start()

            // A tap anywhere on the overlay acts as next, or as skip on the last target, where
            // next is invisible.
            mView.setOnClickListener {
                if (!spotlightHolder.element.isRunning())
                    if (mView.findViewById<TextView>(ViewIds.next).visibility == View.VISIBLE)
                        mView.findViewById<TextView>(ViewIds.next).performClick()
                    else
                        mView.findViewById<TextView>(ViewIds.skip).performClick()
            }

            // Like every handler below, this acts only when isRunning() returns false.
            mView.findViewById<TextView>(ViewIds.skip).setOnClickListener {
                if (!spotlightHolder.element.isRunning()) {
                    spotlightHolder.element?.finish()
                    getEditor().putBoolean(tag, true).apply()
                }
            }

            // Sets the global key, so every later showIfFirstTime call returns false regardless of
            // its tag.
            mView.findViewById<AutofitTextView>(ViewIds.skipAll).setOnClickListener {
                if (!spotlightHolder.element.isRunning()) {
                    spotlightHolder.element?.finish()
                    getEditor().putBoolean(WalkThroughKeys.walkThroughAllTag, true).apply()
                }
            }

            // Bounds-checked by index, so next is ignored on the last target even if the overlay
            // tap reaches it.
            mView.findViewById<TextView>(ViewIds.next).setOnClickListener {
                if (!spotlightHolder.element.isRunning())
                    if (spotlightTargets.getOrNull(
                            spotlightTargets.indexOf(
                                currentTargets.element
                            ) + 1
                        ) != null
                    )
                        spotlightHolder.element?.next()
            }

            // The same index check as next, one step back, so previous is ignored on the first
            // target.
            mView.findViewById<TextView>(ViewIds.prev).setOnClickListener {
                if (!spotlightHolder.element.isRunning())
                    if (spotlightTargets.getOrNull(
                            spotlightTargets.indexOf(
                                currentTargets.element
                            ) - 1
                        ) != null
                    )
                        spotlightHolder.element?.previous()
            }
        } catch (e: Exception) {
            // Failures while building or wiring the overlay are only printed, unlike
            // showIfFirstTime, which reports them.
            e.printStackTrace()
        }
    }

    /**
     * Called one second after an open drawer deferred the display.
     */
    private fun retryOnDrawerDelay(
        host: Any?,
        view: View,
        context: FragmentActivity,
        tag: String,
        showcaseViews: ArrayList<ShowcaseTarget>
    ) {
        showIfFirstTime(host, view, context, tag, showcaseViews)
    }

    /**
     * Called one second after the view was found without a screen position.
     */
    private fun retryOnStartDelay(
        host: Any?,
        view: View,
        context: FragmentActivity,
        tag: String,
        showcaseViews: ArrayList<ShowcaseTarget>
    ) {
        showIfFirstTime(host, view, context, tag, showcaseViews)
    }

    /**
     * Returns the centre of the view's padded content area in screen pixels, plus a radius of half
     * the view's larger side, but never less than the spotLightRadius dimension.
     */
    fun getSpotlightCenter(v: View): Triple<Float, Float, Float> {
        val coordinates = IntArray(2)
        v.getLocationOnScreen(coordinates)
        val ballX: Int
        val ballY: Int

        // For a view rotated 180 degrees, the reported location is shifted back by the full width
        // and height before the padding is applied.
        if (v.rotation == 180f) {
            ballX = coordinates[0] - v.width
            ballY = coordinates[1] - v.height
        } else {
            ballX = coordinates[0]
            ballY = coordinates[1]
        }

        @Px val left = v.paddingLeft
        @Px val right = v.paddingRight
        @Px val top = v.paddingTop
        @Px val bottom = v.paddingBottom
        @Px val viewWidth = v.width
        @Px val viewHeight = v.height
        @Px val width = viewWidth - left - right
        @Px val height = viewHeight - top - bottom

        // Integer division truncates before the conversion. For example, a location of (100, 200),
        // padding of 10 on every side and a size of 80x60 give a content area of 60x40, so cx is
        // 100+10+30 = 140 and cy is 200+10+20 = 230.
        @Px val cx: Float = (ballX + left + width / 2).toFloat()
        @Px val cy: Float = (ballY + top + height / 2).toFloat()

        // With a size of 80x60, ri is 40. If the dimension resolves to 48 px, that larger value
        // becomes the radius.
        val ri: Float = (if (viewHeight > viewWidth) viewHeight else viewWidth).toFloat() / 2F
        // ro, the diagonal of the content area, only appears in the log below; it does not affect
        // the result.
        val ro: Float = sqrt((width * width + height * height).toDouble()).toFloat()

        val ballRadius: Float =
            v.context.resources.getDimensionPixelSize(R.dimen.spotLightRadius).toFloat()

        val radius = if (ri > ballRadius) ri else ballRadius

        AppLog.log(
            "vvvvvvvvvvvvvvvvvvv",
            "x " + ballX + " y " + ballY +
                    " pl " + left + " pr " + right + " pt" + top + " pb" + bottom +
                    " w" + viewWidth + " h" + viewHeight + " wi" + width + " hi" + height +
                    " ri" + ri + " ro" + ro + " cx" + cx + " cy" + cy
        )

        return Triple(cx, cy, radius)
    }
}

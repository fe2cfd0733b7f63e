/*
 * Lets the user rate the app on a five-star row that a seek bar drives, then offers a follow-up
 * action that depends on the rating. The star index is kept in preferences under RATING_INDEX.
 * onCreate reads it back, and applyRating rewrites it on every change. Each seek bar move goes
 * through setRating to applyRating, which saves the index, recolours the stars and lets
 * updateReviewButton show either a Play Store prompt or a feedback email prompt. The prompt stays
 * hidden until the user drags the seek bar in this activity instance.
 */
package com.ems.masaajidalkuwait.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.AppLog
import app.resources.ViewIds
import com.ems.masaajidalkuwait.BuildConfig
import com.ems.masaajidalkuwait.R
import kotlin.math.floor
import app.debug.getEditor
import app.debug.getPrefs

class ReviewRateOurAppActivity : BaseActivity() {
    override val screenName get() = "Review"
    /**
     * Becomes true only after a user-driven seek bar change and decides whether the prompt is
     * visible, so a rating restored from preferences alone keeps the prompt hidden.
     */
    private var reviewEnabled: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reveiw_our_app)

        findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClicked(this,it) }
        // applyRating indexes both arrays by star position, so each needs an entry for every child
        // of star_ll.
        val yellowStars = arrayOf(
            R.drawable.rate_star_yellow_1,
            R.drawable.rate_star_yellow_2,
            R.drawable.rate_star_yellow_3,
            R.drawable.rate_star_yellow_4,
            R.drawable.rate_star_yellow_5
        )
        val greyStars = arrayOf(
            R.drawable.rate_star_grey_1,
            R.drawable.rate_star_grey_2,
            R.drawable.rate_star_grey_3,
            R.drawable.rate_star_grey_4,
            R.drawable.rate_star_grey_5
        )
        // Defaults to -1 when nothing is saved, which leaves every star grey and selects the
        // feedback email prompt.
        var rating = getPrefs().getInt("RATING_INDEX", -1)

        // Stars up to the index show yellow and the rest grey.
        applyRating(rating, yellowStars, greyStars)

        val starsGroup = findViewById<LinearLayout>(ViewIds.star_ll)

        for (i in 0 until starsGroup.childCount) {
            val star = starsGroup.getChildAt(i)
            star.setOnClickListener { onStarClicked(it) }
        }

        findViewById<SeekBar>(ViewIds.ratingSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // p2 is true only for changes made by the user; it is applied before setRating, so
                // the prompt becomes visible on the same change that redraws the stars.
                if (p2) {
                    setReviewEnabled(true)
                }
                // Integer division makes the first logged value 0 for any progress below max and 5
                // at max.
                AppLog.log("rrrrrrrrrrrr", "${(p1 / p0!!.max) * 5} ${p0.max} ${p1}")
                // Progress is scaled to 0..5 and floored: with max 100, progress 50 gives
                // floor(2.5) = 2, so stars 0 to 2 turn yellow; progress 100 gives 5 and all five
                // turn yellow.
                setRating(
                    rating,
                    this@ReviewRateOurAppActivity,
                    yellowStars,
                    greyStars,
                    floor((p1 * 5f / p0.max)).toInt()
                )
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {


            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
    }

    fun setReviewEnabled(b: Boolean) {
        reviewEnabled = b

    }

    private fun onStarClicked(view: View) {

    }


    /**
     * Only index affects the outcome; it goes to applyRating, which saves it and redraws.
     */
    fun setRating(
        rating: Int,
        that: ReviewRateOurAppActivity,
        yellowStars: Array<Int>,
        greyStars: Array<Int>,
        index: Int
    ) {
        applyRating(index, yellowStars, greyStars)

    }

    /**
     * Saves the index first so the next onCreate restores it, then refreshes the prompt and shows
     * strongStar where the position is at or below index and frailStar elsewhere; index 2 gives
     * three yellow and two grey stars.
     */
    private fun applyRating(index: Int, strongStar: Array<Int>, frailStar: Array<Int>) {
        getEditor().putInt("RATING_INDEX", index).apply()

        val starsGroup = findViewById<LinearLayout>(ViewIds.star_ll)
        updateReviewButton(index)
        // get the foreground imageview in the star view and set the image to strong star or frail star based on the index
        for (i in 0 until starsGroup.childCount) {
            val star = starsGroup.getChildAt(i)

            // Check the index if the index is less than or equal to star index then change to strong star
            // else change to frail star
            if (i <= index) {
                (star as ImageView).setImageResource(strongStar[i])
            } else {
                (star as ImageView).setImageResource(frailStar[i])
            }
        }
    }

    private fun updateReviewButton(index: Int) {
        // Visibility is recomputed on every rating change, so the text and click action below are
        // still set while the prompt is hidden.
        findViewById<TextView>(ViewIds.reviewAppButton).visibility = if (!reviewEnabled) View.INVISIBLE else View.VISIBLE
        // Index 3 or more, meaning four or five yellow stars, leads to the Play Store; index 2 or
        // less, including the unset -1, leads to the feedback email.
        if (index > 2) {
            findViewById<TextView>(ViewIds.reviewAppButton).setOnClickListener { openPlayStore(it) }
            findViewById<TextView>(ViewIds.reviewAppButton).text = SpannableString(
                "${getString(R.string.we_glad_like_it)}\n${
                    getString(
                        R.string.shareReviewToPlaystore
                    )
                }"
            )
                .apply {
                    val paint = TextPaint()
                    paint.color = ContextCompat.getColor(
                        this@ReviewRateOurAppActivity,
                        R.color.white
                    )
                    val span = UnderlineSpan()
                    span.updateDrawState(paint)

                    // Underlines the last 10 characters of the combined text, so which words are
                    // underlined depends on the length of the second string resource.
                    setSpan(
                        span,
                        this.length - 10,
                        this.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
        } else {

            findViewById<TextView>(ViewIds.reviewAppButton).setOnClickListener { sendFeedbackEmail(it) }

            findViewById<TextView>(ViewIds.reviewAppButton).text = SpannableString(
                "${getString(R.string.can_you_share_note_with_us)}\n${
                    getString(
                        R.string.share_your_issues
                    )
                }"
            ).apply {
                val paint = TextPaint()
                paint.color = ContextCompat.getColor(
                    this@ReviewRateOurAppActivity,
                    R.color.white
                )
                val span = UnderlineSpan()
                span.updateDrawState(paint)

                // Same as above but for the last 8 characters of the feedback text.
                setSpan(
                    span,
                    this.length - 8,
                    this.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

    }

    private fun openPlayStore(view: View) {
        // The market: scheme opens the listing for this package in an installed store app.
        val uri: Uri = Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // Opens the same listing as a web URL when no activity handles market: links.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=${BuildConfig.APPLICATION_ID}"
                    )
                )
            )

        }
    }

    private fun sendFeedbackEmail(view: View) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:feedback@app.example") // only email apps should handle this

        // The exception is caught, so the screen stays open when no app accepts a mailto address.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No email app on the device: nothing can take the feedback.
            e.printStackTrace()
        }
    }

    private fun onBackClicked(that: ReviewRateOurAppActivity, it: View) {
        // Hands off to the given activity's back handling; the back button passes this activity.
        that.onBackPressed()
    }


}

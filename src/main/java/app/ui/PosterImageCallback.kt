/*
 * Places the poster dialog's close and link buttons on the corners of the displayed picture after
 * Picasso finishes loading it. On success the dialog is shown full screen, and once the image view
 * is laid out, positionPosterViews reads the drawn size from the drawable bounds and the image
 * matrix and sets both buttons' margins. On error the dialog is still shown and the close button's
 * gravity is set to the right.
 */
package app.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.ems.masaajidalkuwait.R
import com.squareup.picasso.Callback
import app.arabic.reportException

/**
 * dialog is the poster dialog that has been created but not yet shown, and view is its inflated
 * layout.
 */
class PosterImageCallback(private val dialog: AlertDialog, private val view: View) : Callback {

    private fun positionPosterViews(adPoster: AlertDialog) {
        // The bounds multiplied by the matrix scale (values[0] on x, values[4] on y) give the
        // picture's drawn size in pixels.
        val rect = adPoster.findViewById<ImageView>(R.id.imageView)!!.drawable.bounds

        val boundRight = rect.right
        val boundBottom = rect.bottom
        val frameLeft = adPoster.findViewById<ImageView>(R.id.imageView)!!.left
        val frameTop = adPoster.findViewById<ImageView>(R.id.imageView)!!.top
        val frameHeight = adPoster.findViewById<ImageView>(R.id.imageView)!!.height
        val frameWidth = adPoster.findViewById<ImageView>(R.id.imageView)!!.width

        val location = IntArray(2)
        adPoster.findViewById<ImageView>(R.id.imageView)!!.getLocationOnScreen(location)
        val matrix = adPoster.findViewById<ImageView>(R.id.imageView)!!.imageMatrix
        val values = FloatArray(9)
        matrix.getValues(values)

        val scaledRight = boundRight * values[0]
        val scaledBottom = boundBottom * values[4]
        val frameWidthF = frameWidth.toFloat()
        val frameHeightF = frameHeight.toFloat()

        // Comparing the frame-to-picture ratios finds the axis with free space; a frame of
        // 1000×1600 with a picture drawn at 800×1600 gives 1.25 against 1.0, so this branch runs
        // with dx = 100.
        if (frameWidthF / scaledRight > frameHeightF / scaledBottom) {
            // Free space to the left and right of the picture
            println("TAREK if  $frameLeft")
            val dx = (frameWidthF - scaledRight) * 0.5f
            (adPoster.findViewById<ImageView>(R.id.img_close)!!.layoutParams as FrameLayout.LayoutParams).apply {
                // Centres the close button on the picture's right edge and the frame's top; with
                // the numbers above, that is frameLeft + 900 minus half the button's width.
                leftMargin = (frameLeft + frameWidth - dx - adPoster.findViewById<ImageView>(R.id.img_close)!!.width * 0.5f).toInt()
                topMargin = (frameTop - adPoster.findViewById<ImageView>(R.id.img_close)!!.height * 0.5f).toInt()
                adPoster.findViewById<ImageView>(R.id.img_close)!!.layoutParams = this
            }
            (adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.layoutParams as FrameLayout.LayoutParams).apply {
                // The link button sits a quarter of its width inside the picture's left edge, and
                // its vertical offset from the frame's bottom is measured in the button's width.
                leftMargin = (frameLeft + dx + adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.width * 0.25f).toInt()
                topMargin = (frameTop + frameHeight - adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.width - adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.width * 0.25f).toInt()
                adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.layoutParams = this
            }
        } else {
            // Free space above and below the picture
            println("TAREK else ${frameWidthF / scaledRight} ${frameHeightF / scaledBottom}")
            (adPoster.findViewById<ImageView>(R.id.img_close)!!.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = (frameLeft + frameWidth - adPoster.findViewById<ImageView>(R.id.img_close)!!.width * 0.5f).toInt()
                // A frame of 1000×1600 with a picture drawn at 1000×1200 gives ratios of 1.0 and
                // 1.33, so dy = 200 and the close button is centred on the frame's right edge at
                // the picture's top.
                val dy = (frameHeightF - scaledBottom) / 2
                topMargin = (frameTop + dy - adPoster.findViewById<ImageView>(R.id.img_close)!!.height * 0.5f).toInt()
                adPoster.findViewById<ImageView>(R.id.img_close)!!.layoutParams = this
            }
            (adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = (frameLeft + adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.width * 0.25f).toInt()
                // The same dy places the link button just above the picture's bottom edge at the
                // frame's left side.
                val dy = (frameHeightF - scaledBottom) / 2
                topMargin = (frameTop + frameHeight - dy - adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.width - adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.width * 0.25f).toInt()
                adPoster.findViewById<ImageView>(R.id.openLinkLL2)!!.layoutParams = this
            }
        }
    }

    override fun onSuccess() {
        try {
            dialog.show()
            // The window is stretched to full screen, so the image view's frame covers the screen.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Positioning is posted so that the image view has been laid out and its matrix set
            // for the loaded picture before any sizes are read.
            dialog.findViewById<ImageView>(R.id.imageView)!!.post {
                positionPosterViews(dialog)
            }
        } catch (e: Exception) {
            // A failure while showing or positioning is reported instead of escaping the callback.
            reportException(e)
        }
    }

    /**
     * Without a picture there is nothing to align to, so the dialog is shown, the close button's
     * gravity is set to the right, and any exception is ignored.
     */
    override fun onError(e: Exception?) {
        try {
            dialog.show()
            (view.findViewById<ImageView>(R.id.img_close).layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.RIGHT
            }
        } catch (ignored: Exception) {}
    }
}

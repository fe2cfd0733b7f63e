package app.ui.selection

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * The "loading" spinner a screen shows while a request runs: a title-less dialog holding a
 * progress wheel. Back closes it; a tap outside does not. Made on the first show.
 */
class LoadingDialog(private val context: Context?) {
    private var dialog: Dialog? = null

    fun show() {
        val ctx = context ?: return
        // A dialog cannot be shown once its activity is finishing or destroyed, so the call is
        // skipped.
        if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) return
        val d = dialog ?: Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(ctx))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
        }.also { dialog = it }
        // The one dialog is reused, so repeated show calls never stack spinners.
        if (!d.isShowing) d.show()
    }

    fun dismiss() {
        val d = dialog ?: return
        if (!d.isShowing) return
        val ctx = context
        // The window is already gone after the activity is destroyed, so dismiss is skipped.
        if (ctx is Activity && ctx.isDestroyed) return
        d.dismiss()
    }
}

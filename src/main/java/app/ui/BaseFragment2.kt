/*
 * Gives its fragment subclasses a shared lifecycle: the host activity is kept as ActivityCallbacks
 * only while attached, a LoadingDialog is built in onCreate, and each start tells the host and
 * logs a screen-view analytics event when the subclass title is not blank.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.callbacks.ActivityCallbacks
import app.arabic.logValue
import app.ui.selection.LoadingDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

abstract class BaseFragment2 : Fragment() {

    /**
     * Null when the host activity does not implement ActivityCallbacks and again after detach, so
     * every caller goes through a safe call.
     */
    var callbacks: ActivityCallbacks? = null
        private set
    lateinit var progressDialog: LoadingDialog
    abstract val title: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityCallbacks) {
            callbacks = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logValue("canonical Name", "canonical Name ${javaClass.canonicalName}")
        progressDialog = LoadingDialog(activity)
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onStart() {
        super.onStart()
        callbacks?.onFragmentStart()
        try {
            // A blank title, as PrayerTimeFragment returns, skips the event; any exception from
            // analytics is printed and never breaks onStart.
            if (!title.isBlank()) {
                Firebase.analytics.logEvent(
                    FirebaseAnalytics.Event.SCREEN_VIEW,
                    bundleOf(
                        FirebaseAnalytics.Param.SCREEN_NAME to title,
                        FirebaseAnalytics.Param.SCREEN_CLASS to javaClass.simpleName
                    )
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

}

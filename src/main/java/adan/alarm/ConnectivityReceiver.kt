package adan.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registered for android.net.conn.CONNECTIVITY_CHANGE by a screen that needs the network
 * (MarkazFragment, MarkazActivity): tells its listeners when the connection goes (show the
 * "no internet" bar) and when it comes back (hide it).
 */
class ConnectivityReceiver : BroadcastReceiver() {

    interface ConnectivityListener {
        fun showNoInternetSnackbar()
        fun dismissSnackbar()
    }

    /**
     * A copy-on-write list lets a listener remove itself while onReceive is looping over the
     * listeners.
     */
    private val listeners = CopyOnWriteArrayList<ConnectivityListener>()

    fun addListener(listener: ConnectivityListener) {
        // A listener added twice is kept once, so it gets one call per broadcast.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: ConnectivityListener) {
        listeners.remove(listener)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Read once per broadcast, and every listener gets the same answer. The intent is not
        // read, so a null intent is fine.
        val connected = isConnected(context)
        for (listener in listeners) {
            if (connected) listener.dismissSnackbar() else listener.showNoInternetSnackbar()
        }
    }

    companion object {
        @Suppress("DEPRECATION")
        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A missing ConnectivityManager or no active network counts as not connected.
            return cm?.activeNetworkInfo?.isConnected == true
        }
    }
}

/*
 * Shows a list of Markaz years fetched from the REST service and opens MarkazActivity for the
 * tapped year, while watching connectivity to show a no-internet notice. The items list is shared
 * by reference with YearAdapter. The coroutine started in onViewCreated clears that list, fills it
 * from the markas_ramdan array of the response and then notifies the adapter. The
 * ConnectivityReceiver is registered in onResume and unregistered in onPause, onDestroy and
 * goBack; it calls back into showNoInternetSnackbar and dismissSnackbar, which keep the current
 * snackbar in a field so unregistering can dismiss it too.
 */
package app.ui

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adan.alarm.ConnectivityReceiver
import app.adapter.YearAdapter
import app.arabic.reportException
import app.arabic.setBoldFont
import app.data.MarkazYear
import app.debug.OnItemClickListener
import app.debug.addOnItemClickListener
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MarkazActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class MarkazFragment : BaseFragment2(),
    ConnectivityReceiver.ConnectivityListener {
    override val title = "Markaz"
    private var snackbar: Snackbar? = null
    private var receiver: ConnectivityReceiver? = null
    /**
     * Backing list for YearAdapter; it is changed in place and cannot be reassigned, so the
     * adapter always reads the current contents.
     */
    val items = ArrayList<MarkazYear>()

    /**
     * Subclass that captures the generic ArrayList<MarkazYear> type so Gson builds MarkazYear
     * elements for the list.
     */
    private class RamadanListTypeToken : TypeToken<ArrayList<MarkazYear>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_markaz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        requireView().findViewById<ImageView>(ViewIds.markazBackButton).setOnClickListener { onBackClick(it) }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = YearAdapter(items)
            addOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int, view: View?) {
                    // Reads from the shared items list by position; the two extras pass the year's
                    // name and markasRamdanId to MarkazActivity.
                    val year: MarkazYear = items[position]
                    val intent = Intent(activity, MarkazActivity::class.java)
                    intent.putExtra("year.name", year.name)
                    intent.putExtra("markasRamdanId", year.markasRamdanId)
                    startActivity(intent)
                }
            })
        }

        lifecycleScope.launch {
            try {
                progressDialog.show()
                // Cleared before the fetch so running this block again replaces the years instead
                // of appending a second copy.
                items.clear()
                val gson = Gson()
                val response = AppApplication.restService.getMarkazList()
                // Only the markas_ramdan member of the response is parsed, and the adapter is
                // notified below because the list was filled after the adapter was attached.
                items.addAll(gson.fromJson<ArrayList<MarkazYear>>(response.get("markas_ramdan"), RamadanListTypeToken().type))
                // On failure this line is skipped and the catch below dismisses the dialog.
                progressDialog.dismiss()
                
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
            } catch (ex: Exception) {
                progressDialog.dismiss()
                ex.printStackTrace()
            }
        }
    }

    private fun onBackClick(view: View) {
        goBack()
    }

    fun goBack() {
        this.unregisterNetworkReceiver()
        // Only an explicit true in isFromSideMenu routes back through the host callback; a missing
        // arguments bundle or key falls through to the activity's back handling.
        if (this.arguments?.getBoolean("isFromSideMenu", false) == true) {
            callbacks?.onBackFromSideMenu()
        } else {
            activity?.onBackPressed()
        }
    }

    //#region Connectivity
    override fun onResume() {
        super.onResume()
        callbacks?.onFragmentResumed()
        this.registerNetworkReceiver()
    }

    override fun onPause() {
        super.onPause()
        this.unregisterNetworkReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.unregisterNetworkReceiver()
    }

    /**
     * Creates a fresh receiver on every call and overwrites the field, listening for the
     * connectivity-change broadcast; exceptions are reported instead of thrown.
     */
    fun registerNetworkReceiver() {
        try {
            receiver =
                ConnectivityReceiver()
            receiver?.addListener(this)
            activity?.registerReceiver(
                receiver,
                IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            )
        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    fun unregisterNetworkReceiver() {
        try {
            // Called from onPause, onDestroy and goBack; it first hides any no-internet snackbar,
            // and any exception from these calls is caught and reported.
            snackbar?.dismiss()
            receiver?.removeListener(this)
            activity?.unregisterReceiver(receiver)
        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    override fun showNoInternetSnackbar() {
        try {
            val root = requireActivity().findViewById<View>(android.R.id.content)
            // Indefinite, so it stays until dismissSnackbar or unregisterNetworkReceiver dismisses
            // it; kept in the field so those methods can reach it.
            snackbar = Snackbar.make(root, R.string.no_internet, Snackbar.LENGTH_INDEFINITE)
            snackbar?.apply {
                val sbView = this.view
                // Makes the standard snackbar text view white and bold before showing it.
                val textView = sbView?.findViewById<View>(R.id.snackbar_text) as TextView
                textView.setTextColor(Color.WHITE)
                textView.setBoldFont()
                show()
            }
        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    override fun dismissSnackbar() {
        try {
            snackbar?.dismiss()
        } catch (ex: Exception) {
            reportException(ex)
        }
    }
    //#endregion
}

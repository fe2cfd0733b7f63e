/*
 * Shows the nearby masjids passed in the "DATA" argument as a list and opens a masjid's details on
 * tap. onViewCreated rebuilds the list from the arguments each time the view is created and sorts
 * it by distance. The adapter and the click listener share that one list, so a tapped position
 * indexes the same order that is shown.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MasjidMinuteAdapter
import app.arabic.reportException
import app.data.Masjid
import app.debug.OnItemClickListener
import app.debug.addOnItemClickListener
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew

/**
 * List form of the home map: the nearby masjids passed by HomeFragmentMap under "DATA", nearest
 * first (a missing distance last), with distance and iqama minutes. A tap opens the masjid details.
 */
class MasjidListFragment : BaseFragment2() {
    override val title: String = "Masjid List"

    /**
     * Owned by this fragment and handed to MasjidMinuteAdapter; it is cleared and refilled in
     * onViewCreated.
     */
    private val masjids = ArrayList<Masjid>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_masjid_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing first keeps a view that is created again from doubling the rows.
        masjids.clear()
        // Example: distances "2.5", null and "0.8" sort as 0.8, 2.5, then the null one, because a
        // missing or unparseable distance counts as Double.MAX_VALUE.
        arguments?.getParcelableArrayList<Masjid>("DATA")?.let { list ->
            masjids.addAll(list.sortedBy { it.distance?.toDoubleOrNull() ?: Double.MAX_VALUE })
        }

        view.findViewById<ImageView>(R.id.backButton).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<RecyclerView>(R.id.masjidList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MasjidMinuteAdapter(masjids)
            addOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int, v: View?) {
                    try {
                        // Any failure opening the details is reported and the tap is ignored.
                        DetailsActivityNew.startForMasjidRecord(requireActivity(), masjids[position])
                    } catch (e: Exception) {
                        reportException(e)
                    }
                }
            })
        }
    }
}

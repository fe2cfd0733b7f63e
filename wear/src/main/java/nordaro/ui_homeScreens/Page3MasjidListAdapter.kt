/*
 * Binds masjid rows showing a minutes text, a name and an area. When the adapter is built for
 * preview and masjidList is empty, requirePreview switches both the item count and the bound data
 * to the fixed tempList entries; otherwise rows come from masjidList. The check runs on every bind
 * and count, so it follows whatever masjidList holds at that moment.
 */
package nordaro.ui_homeScreens

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.databinding.AdapterMasjidBinding
import nordaro.MasjidItem

class Page3MasjidListAdapter(
    val masjidList: ArrayList<MasjidItem>,
    val isPreview: Boolean
) :
    RecyclerView.Adapter<Page3MasjidListAdapter.VH>() {
    inner class VH(val binding: AdapterMasjidBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Four fixed entries used by onBindViewHolder and getItemCount whenever requirePreview() is
     * true.
     */
    val tempList = arrayListOf(
        MasjidItem("العبد الرزاق",
            "شرق",
            arrayListOf("10", "10", "10", "10", "10"),
            arrayListOf("0", "0", "0", "0", "0"),
            arrayListOf("0", "0", "0", "0", "0")),
        MasjidItem("بن هبله",
            "شرق",
            arrayListOf("10", "10", "10", "10", "10"),
            arrayListOf("0", "0", "0", "0", "0"),
            arrayListOf("0", "0", "0", "0", "0")),
        MasjidItem("النبهان",
            "القبلة",
            arrayListOf("10", "10", "10", "10", "10"),
            arrayListOf("0", "0", "0", "0", "0"),
            arrayListOf("0", "0", "0", "0", "0")),
        MasjidItem("العبد الرزاق",
            "شرق",
            arrayListOf("10", "10", "10", "10", "10"),
            arrayListOf("0", "0", "0", "0", "0"),
            arrayListOf("0", "0", "0", "0", "0")),
    )

    fun requirePreview() = isPreview && masjidList.isEmpty()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = AdapterMasjidBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val binding = holder.binding
        // Any exception while binding is caught, leaving the row with whatever it held before.
        try {
            if (requirePreview()) {
                // The minute text cycles through four values by position: position 2 shows 15, and
                // position 5 shows 10 because 5 % 4 = 1.
                binding.t1.text = arrayOf("5", "10", "15", "10")[position % 4]
                binding.m1.text = tempList[position].masjidName
                binding.p1.text = tempList[position].area
            } else {
                binding.t1.text = masjidList[position].displayMinuteText
                binding.m1.text = masjidList[position].masjidName
                binding.p1.text = masjidList[position].area
            }
            binding.root.setOnClickListener {
            }
        } catch (_: Exception) {
        }
    }

    override fun getItemCount(): Int {
        // The count and onBindViewHolder use the same check, so in preview positions only run over
        // tempList's four entries.
        return if (requirePreview()) tempList.size else masjidList.size
    }
}

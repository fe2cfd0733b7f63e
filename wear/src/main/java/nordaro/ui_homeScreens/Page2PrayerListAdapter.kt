/*
 * Shows up to eight prayer checkpoints as title and time rows, with a selection background behind
 * the row whose index equals selected.
 */
package nordaro.ui_homeScreens

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.databinding.Adapter1Binding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nordaro.CheckPoint

class Page2PrayerListAdapter(
    val list: List<CheckPoint>,
) :
    RecyclerView.Adapter<Page2PrayerListAdapter.VH>() {

    /**
     * -1 matches no position, so no row is highlighted.
     */
    var selected = -1
    class VH(val binding: Adapter1Binding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = Adapter1Binding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {

        val binding = holder.binding
        val item = list[position]
        binding.p1Label.setText(item.title)
        // 12-hour time with no AM/PM marker, so 13:05 shows as 01:05.
        binding.p1Time.text = SimpleDateFormat("hh:mm", Locale.ENGLISH).format(Date(item.timeStamp))
        if (position == selected) {
            binding.rootFL.setBackgroundResource(R.drawable.selection_bg)
        } else {
            // Cleared explicitly because a recycled holder may still carry the highlight from
            // another row.
            binding.rootFL.background = null
        }
    }

    override fun getItemCount(): Int {
        // Caps the count: a list of 10 shows 8 rows, a list of 3 shows 3.
        return list.take(8).size
    }
}

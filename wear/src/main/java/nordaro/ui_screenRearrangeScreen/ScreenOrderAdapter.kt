/*
 * Shows each home screen as a shrunken live preview in a RecyclerView and reorders those previews
 * as items are dragged. The list holds screen class names in display order. onBindViewHolder maps
 * each name to its place in the default order and builds the matching page helper's view inside
 * the holder's contentFrame. onItemMove swaps entries in that same list object, which the caller
 * also holds, reports the swap through onMoved, notifies the RecyclerView and then calls snap.
 */
package nordaro.ui_screenRearrangeScreen

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.databinding.Vp2itemBinding
import nordaro.hasIndex
import nordaro.ui_homeScreens.Page1Helper
import nordaro.ui_homeScreens.Page2Helper
import nordaro.ui_homeScreens.Page3MasjidListHelper
import nordaro.ui_homeScreens.Page4Helper
import nordaro.ui_homeScreens.Page5Helper
import recyclerViewDragSwipeHelper.ItemTouchHelperAdapter
import java.util.Collections

/**
 * screenWidth and screenHeight size every preview frame and are the divisors of its scale factors;
 * snap runs after every move attempt, whether or not it succeeded.
 */
class ScreenOrderAdapter(
    val list: MutableList<String>,
    val screenWidth: Int,
    val screenHeight: Int,
    val snap :()->Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Gives each screen name a fixed index from 0 to 4, so the branch below is picked by which
     * screen sits at a position, not by the position itself. For example, with
     * Page3MasjidListFragment's name first in list, position 0 gets index 2 and a
     * Page3MasjidListHelper preview.
     */
    private val defaultList = ScreenOrderHelper.getScreenOrderListDefault()

    /**
     * Each holder keeps the preview it built and the screen it shows, so a holder rebound to the
     * same screen is skipped by the childCount check instead of being filled twice.
     */
    inner class PreviewHolder(val rvBinding: Vp2itemBinding) :
        RecyclerView.ViewHolder(rvBinding.root) {
        // Starts at -1, the same value indexOf returns for a name that is not found, so a fresh
        // holder bound to an unknown name is not cleared and gets no preview.
        var shownIndex = -1
    }


    /**
     * Every holder made here is a PreviewHolder, so for these holders the type checks in
     * onBindViewHolder always pass.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: Vp2itemBinding =
            Vp2itemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PreviewHolder(binding)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A name missing from defaultList yields -1, which matches none of the five branches, so
        // the frame stays empty.
        val screenIndex = defaultList.indexOf(list[position])
        // A recycled holder that shows another screen drops that preview, so the branch below
        // builds the one for this position.
        if (holder is PreviewHolder && holder.shownIndex != screenIndex) {
            holder.rvBinding.contentFrame.removeAllViews()
            holder.shownIndex = screenIndex
        }
        // All five branches follow the same steps: size the frame, inflate the page, scale its
        // root, add it and bind it. They differ only in the helper class and in the bindView call.
        if (holder is PreviewHolder && screenIndex == 0) {
            val rvBinding = holder.rvBinding
            // A contentFrame that already has a child already shows this screen and is left as is.
            if (rvBinding.contentFrame.childCount == 0) {
                val helper = Page1Helper()
                val child =
                    helper.inflate(
                        LayoutInflater.from(rvBinding.contentFrame.context),
                        rvBinding.contentFrame,
                    )
                // The frame takes the full screen size, and the page root is then scaled by
                // vpchildSize over that size.
                rvBinding.contentFrame.layoutParams.width = screenWidth
                rvBinding.contentFrame.layoutParams.height = screenHeight
                // Worked example: a vpchildSize of 90px on a 450px-wide screen gives scaleX 0.2,
                // and a 450px-tall screen gives the same 0.2 for scaleY.
                child.rootBIL.scaleX = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenWidth.toFloat()
                child.rootBIL.scaleY = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenHeight.toFloat()
                child.rootBIL.setBackgroundResource(R.drawable.bg_round)
                // Once the view is added, childCount becomes 1, so a later bind of this holder to
                // the same screen skips the whole branch.
                rvBinding.contentFrame.addView(child.root)
                helper.bindView()
            }
        }else if (holder is PreviewHolder && screenIndex == 1) {
            val rvBinding = holder.rvBinding
            if (rvBinding.contentFrame.childCount == 0) {
                val helper = Page2Helper()
                val child =
                    helper.inflate(
                        LayoutInflater.from(rvBinding.contentFrame.context),
                        rvBinding.contentFrame,
                    )
                rvBinding.contentFrame.layoutParams.width = screenWidth
                rvBinding.contentFrame.layoutParams.height = screenHeight
                child.rootBIL.scaleX = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenWidth.toFloat()
                child.rootBIL.scaleY = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenHeight.toFloat()
                child.rootBIL.setBackgroundResource(R.drawable.bg_round)
                rvBinding.contentFrame.addView(child.root)
                // Page2Helper and Page3MasjidListHelper are bound with true, while the other three
                // helpers use the call with no argument.
                helper.bindView(true)
            }
        }
        else if (holder is PreviewHolder && screenIndex == 2) {
            val rvBinding = holder.rvBinding
            if (rvBinding.contentFrame.childCount == 0) {
                // isPreview is set before inflate, so the flag is already in place when the view
                // is built and bound.
                val helper = Page3MasjidListHelper().apply { isPreview = true }
                val child =
                    helper.inflate(
                        LayoutInflater.from(rvBinding.contentFrame.context),
                        rvBinding.contentFrame,

                    )
                rvBinding.contentFrame.layoutParams.width = screenWidth
                rvBinding.contentFrame.layoutParams.height = screenHeight
                child.rootBIL.scaleX = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenWidth.toFloat()
                child.rootBIL.scaleY = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenHeight.toFloat()
                child.rootBIL.setBackgroundResource(R.drawable.bg_round)
                rvBinding.contentFrame.addView(child.root)
                helper.bindView(true)
            }
        }
        else if (holder is PreviewHolder && screenIndex == 3) {
            val rvBinding = holder.rvBinding
            if (rvBinding.contentFrame.childCount == 0) {
                val helper = Page4Helper()
                val child =
                    helper.inflate(
                        LayoutInflater.from(rvBinding.contentFrame.context),
                        rvBinding.contentFrame,
                    )
                rvBinding.contentFrame.layoutParams.width = screenWidth
                rvBinding.contentFrame.layoutParams.height = screenHeight
                child.rootBIL.scaleX = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenWidth.toFloat()
                child.rootBIL.scaleY = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenHeight.toFloat()
                child.rootBIL.setBackgroundResource(R.drawable.bg_round)
                rvBinding.contentFrame.addView(child.root)
                helper.bindView()
            }
        }
        else if (holder is PreviewHolder && screenIndex == 4) {
            val rvBinding = holder.rvBinding
            if (rvBinding.contentFrame.childCount == 0) {
                val helper = Page5Helper()
                val child =
                    helper.inflate(
                        LayoutInflater.from(rvBinding.contentFrame.context),
                        rvBinding.contentFrame,
                    )
                rvBinding.contentFrame.layoutParams.width = screenWidth
                rvBinding.contentFrame.layoutParams.height = screenHeight
                child.rootBIL.scaleX = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenWidth.toFloat()
                child.rootBIL.scaleY = child.rootBIL.resources.getDimension(R.dimen.vpchildSize) / screenHeight.toFloat()
                child.rootBIL.setBackgroundResource(R.drawable.bg_round)
                rvBinding.contentFrame.addView(child.root)
                helper.bindView()
            }
        }

    }

    override fun getItemCount(): Int = list.size

    /**
     * Told of each swap, so state kept per position (the on/off flags) can follow the screens.
     */
    var onMoved: (Int, Int) -> Unit = { _, _ -> }





    /**
     * Returns true only when both positions lie inside list according to hasIndex. Example: with
     * [A,B,C], a move from 0 to 1 leaves [B,A,C], then calls onMoved(0,1), notifyItemMoved(0,1)
     * and snap.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (list.hasIndex(fromPosition) && list.hasIndex(toPosition)) {

            Collections.swap(list, fromPosition, toPosition)
            // Runs after the swap, so the listener already sees the new order in list, but before
            // the RecyclerView has been told of the move.
            onMoved(fromPosition, toPosition)

            notifyItemMoved(fromPosition, toPosition)

            snap()
            return true
        }
        // When a position is out of range, list stays unchanged and no listener or notify call
        // runs, but snap still runs.
        snap()
        return false
    }

    /**
     * Dismissing an item does nothing, so the list and the item count are unchanged.
     */
    override fun onItemDismiss(position: Int) {

    }

}

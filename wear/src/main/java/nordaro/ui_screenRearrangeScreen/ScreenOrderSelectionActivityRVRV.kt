/*
 * Shows the app's screens as a horizontal, snapping carousel where the user can long-press-drag
 * screens into a new order and switch each one on or off. Working copies of the order and on-flag
 * lists come from ScreenOrderHelper; the adapter gets the order list, and its onMoved callback
 * swaps the matching flags so both lists stay aligned by index. Scrolling to a new item calls
 * onPageChange, which updates the heading and rebinds the switch. Save writes both lists back and
 * Back closes without saving. A second after start, if no masjids are cached, it reads the current
 * location and loads nearby masjids, prompting for permission only on the first try.
 */
package nordaro.ui_screenRearrangeScreen

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper2

import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.databinding.FragmentScreenOrderSelectionRvRvBinding
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource

import java.util.Collections

import nordaro.HorizontalMarginItemDecoration
import nordaro.TimerHelper
import nordaro.hasIndex
import nordaro.ui_homeScreens.Page3MasjidListHelper

import recyclerViewDragSwipeHelper.SimpleItemTouchHelperCallback

class ScreenOrderSelectionActivityRVRV : FragmentActivity() {

    private lateinit var binding: FragmentScreenOrderSelectionRvRvBinding
    /**
     * Parallel to screenOns: the flag at index i belongs to the screen at index i, so any reorder
     * must be applied to both lists.
     */
    lateinit var screenOrderList: MutableList<String>

    lateinit var screenOns: MutableList<Boolean>

    lateinit var touchHelper: ItemTouchHelper

    lateinit var callback: SimpleItemTouchHelperCallback

    /**
     * When true, onPageChange hides the switch.
     */
    var rearrange = false
    var rearrangeIndex = 0
    /**
     * Decremented on each refreshMasjids call with an empty list, and the prompt runs only while
     * the count is still above zero. Starting at 2, the first call can prompt (2→1); the retry
     * after the result cannot (1→0).
     */
    var permissionCount = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentScreenOrderSelectionRvRvBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // For example, a 384 px wide screen gives a 24 px margin.
        val space =resources.displayMetrics.widthPixels / 16

        val itemDecoration =  HorizontalMarginItemDecoration(
            this@ScreenOrderSelectionActivityRVRV,
            space
        )

        binding.recyclerView.addItemDecoration(itemDecoration)

        // These are new ArrayLists, so edits reach ScreenOrderHelper only through Save.
        screenOrderList = ArrayList(ScreenOrderHelper.getScreenOrderList())
        screenOns = ArrayList(ScreenOrderHelper.getScreenOrderIsOn())


        val activeScreenAlias = intent.getStringExtra("canonicalName")
        var index = screenOrderList.indexOf(activeScreenAlias)
        // The screen is not in the list or the extra is missing, so the carousel starts at the
        // first screen.
        if (index < 0) {
            index = 0
        }
        val  layoutManager = LinearLayoutManager(
            this, RecyclerView.HORIZONTAL, false
        )

        binding.recyclerView.layoutManager = layoutManager

        val snapHelper = SnapHelper2()

        // set by the adapter when an item was moved, so the list snaps once scrolling stops
        var move = false


        // The trailing lambda raises move; the scroll listener clears it and snaps once scrolling
        // is idle.
        val adapter = ScreenOrderAdapter(screenOrderList , resources.displayMetrics.widthPixels , resources.displayMetrics.heightPixels ){
            move = true
        }

        adapter.onMoved = { from, to -> Collections.swap(screenOns, from, to) }

        binding.recyclerView.adapter = adapter

        binding.back.setOnClickListener {
            finish()
        }
        // A long press on Back re-centres the nearest item without leaving.
        binding.back.setOnLongClickListener {
            snapHelper.snapToTargetExistingView()
            true
        }

        binding.save.setOnClickListener {
            ScreenOrderHelper.setScreenOn(screenOns )
            ScreenOrderHelper.setScreenOrderList(screenOrderList)
            finish()
        }

        // This assumes index is valid for screenOns as well as for screenOrderList.
        binding.switchhhhh.isChecked  = screenOns[index]

        val rv = binding.recyclerView
        rv.clipToPadding = false
        val screenWidth = rv.resources.displayMetrics.widthPixels
        val itemWidth = rv.resources.getDimension(R.dimen.vpchildSizeFrame)
        // This centres one item at a time. With a 400 px screen and a 300 px item, each side gets
        // 50 px, so even the first and last items can snap to the middle. With clipToPadding off,
        // neighbouring items still draw inside the padding.
        val sidePadding = ((screenWidth - itemWidth) / 2).toInt()
        rv.setPadding(sidePadding, 0, sidePadding, 0)


        callback = SimpleItemTouchHelperCallback(adapter)


        callback.isSwipeEnabled = false
        callback.isLongPressDragEnabled = true
        callback.isHorizontalDrag = true
        callback.maxOutOfBoundsScroll = 100
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(rv)



        snapHelper.attachToRecyclerView(rv)

        // The delay lets the first layout finish so there are views to snap to.
        rv.postDelayed( {
            snapHelper.snapToTargetExistingView()
        }, 100)


        // Starting at index means the initial scrollToPosition does not fire a second
        // onPageChange.
        var prevFirstVisible = index




        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)


                // After a drag, the list can stop off-centre, so it snaps again shortly after
                // going idle.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (move) {
                        move = false
                        recyclerView.postDelayed({
                            snapHelper.snapToTargetExistingView()
                        }, 100)
                    }
                }
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)


                if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (move) {
                        move = false
                        rv.postDelayed({
                            snapHelper.snapToTargetExistingView()
                        }, 50)
                    }
                }

                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();


                if (layoutManager.findFirstVisibleItemPosition() != firstVisiblePosition) return

                // Only a change of the first visible item rebinds the heading and switch.
                if(prevFirstVisible != firstVisiblePosition){
                    onPageChange(firstVisiblePosition)
                }
                prevFirstVisible = firstVisiblePosition


            }

        })

        rv.setOnScrollChangeListener { v, scroll_x, scroll_y, old_scroll_x, old_scroll_y ->

        }

        rv.scrollToPosition(index)

        // Called directly because prevFirstVisible already equals index, so the listener would
        // skip it.
        onPageChange(index)


        binding.root.postDelayed( {
            refreshMasjids()
        },1000)

    }


    /**
     * Binds the heading and switch to the screen at index; if hasIndex rejects index, the screen
     * is left unchanged.
     */
    fun onPageChange(index: Int){
        if(hasIndex(ScreenOrderHelper.listDisplayHeading,index)){
            binding.heading.setText(ScreenOrderHelper.listDisplayHeading[index])
            // The old listener is cleared first. Otherwise, setting isChecked would run it and
            // write the new value into the previous screen's flag.
            binding.switchhhhh.setOnCheckedChangeListener(null)
            binding.switchhhhh.isChecked = screenOns[index]
            binding.switchhhhh.setOnCheckedChangeListener { buttonView, isChecked ->
                // keep at least one screen switched on
                if(screenOns[index]){
                    // Turning off the only screen that is on is undone. With flags
                    // [true,false,false], unchecking index 0 flips the switch back on. The nested
                    // callback then sees one screen on and returns again, so the flag stays true.
                    if(screenOns.filter { it }.size == 1){
                        binding.switchhhhh.isChecked = true
                        return@setOnCheckedChangeListener
                    }
                }
                screenOns[index] = isChecked
            }
            binding.switchhhhh.visibility = if(rearrange) View.INVISIBLE else View.VISIBLE
        }
    }


    /**
     * Builds a LinearSnapHelper and attaches it to this RecyclerView. At the ends, it snaps to the
     * fully visible first or last item instead of the default centre view, so edge items can still
     * be selected.
     */
    fun RecyclerView.setLinearSnapHelper(isReversed: Boolean = false) {

        object : LinearSnapHelper() {

            override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {

                val linearLayoutManager = layoutManager as LinearLayoutManager

                val firstVisibleItemIndex = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItemIndex = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                val realLastVisibleItemIndex = linearLayoutManager.itemCount - 1

                return when {

                    firstVisibleItemIndex == 0 -> layoutManager.findViewByPosition(firstVisibleItemIndex)

                    realLastVisibleItemIndex == lastVisibleItemIndex -> layoutManager.findViewByPosition(lastVisibleItemIndex)

                    else -> super.findSnapView(layoutManager)
                }

            }
        }.apply {

            attachToRecyclerView(this@setLinearSnapHelper)

        }

    }



    fun refreshMasjids(){
        // Runs only when nothing is cached; otherwise it does nothing.
        if(TimerHelper.masjidList.isNullOrEmpty()){
            try {
                permissionCount--
                if(permissionCount > 0 &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED){

                    // Request code 15 is matched in onRequestPermissionsResult, which calls this
                    // method again.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ), 15
                    )

                    // The location read waits for the permission result.
                    return

                }

                val cancellationTokenSource = CancellationTokenSource()
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

                fusedLocationClient.getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    cancellationTokenSource.token
                ).addOnSuccessListener { location ->
                    if (location != null) {
                        // The helper gets this activity as its context. A null location ends the
                        // attempt without a retry.
                        Page3MasjidListHelper().apply { activity = this@ScreenOrderSelectionActivityRVRV }.fetchMasjids(location.latitude, location.longitude)
                    }
                }


            }catch (e : Exception){
                // Failures, such as reading location without permission on the retry, are only
                // printed and the masjids stay unloaded.
                e.printStackTrace()
            }



        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 15) {
            // Retries whether or not access was granted. permissionCount prevents a second prompt.
            refreshMasjids()
        }
    }

}

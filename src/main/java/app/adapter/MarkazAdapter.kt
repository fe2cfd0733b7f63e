/*
 * Backs a RecyclerView list that mixes date header rows and entry rows from one list of
 * MarkazViewData, telling them apart by whether an entry's markaz is null. StickyHeaders also
 * draws date rows through the Listener callbacks, which find the nearest header at or above a
 * position and fill its two texts. Entry rows share one ViewBinderHelper for swipe state, keyed by
 * position. Each entry row also has a reminder picker that stores the chosen minutes in
 * remindAtSelected before setAlarmListener is called with the position. An inline YouTube player
 * is built on tap, kept in the row data's ytpf and tied to the lifecycle; it is released when
 * another video opens or the close button is pressed. notifyListener runs at most once, for the
 * first entry row, and is then cleared.
 */
package app.adapter

import android.app.FragmentManager
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.arabic.inflateView
import app.data.MarkazEntry
import app.debug.AppUtils
import app.debug.StickyHeaders
import app.resources.ViewIds
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MarkazActivity.MarkazViewData
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * setAlarmListener gets the adapter position of the tapped row. notifyListener is a one-shot
 * callback given the first entry row's bell view. fullscreenHelper and rootFrame host the player
 * while it is in fullscreen.
 */
class MarkazAdapter(
    private val items: ArrayList<MarkazViewData>,
    private val fragmentManager: FragmentManager,
    private val setAlarmListener: (Int) -> Unit,
    private var notifyListener: ((View) -> Unit)?,
    private val lifecycle: Lifecycle,
    val fullscreenHelper: FullscreenHelper,
    val rootFrame: FrameLayout
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StickyHeaders.Listener {
    /**
     * fullscreenPlayer is null until the row's first video opens, and onWatchVideoClick checks it
     * so the fullscreen listener is added only once per row.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var player: YouTubePlayerView? = null
            private set
        var fullscreenPlayer: YouTubePlayerView? = null
    }

    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var selectedPosition: Int? = null

    /**
     * Out-of-range positions return false rather than throwing, and only a row with a null markaz
     * counts as a date header.
     */
    override fun isDateAt(position: Int): Boolean {
        return items.getOrNull(position) != null && items.getOrNull(position)?.markaz == null
    }

    /**
     * Fills the sticky header view, and leaves it unchanged when the position is out of range or
     * the row has no markazDate.
     */
    override fun bindItemText(itemView: View?, position: Int) {
        val data = items.getOrNull(position) ?: return
        val date = data.markazDate ?: return
        itemView?.findViewById<TextView>(ViewIds.dateTitle)?.text = "${date.dateDay} ${date.name}"
        itemView?.findViewById<TextView>(ViewIds.dateValue)?.text = date.date
    }

    /**
     * The sticky header reuses the date row layout, so the dateTitle and dateValue ids looked up
     * in bindItemText exist in it.
     */
    override fun dateLayoutFor(position: Int): Int = R.layout.adapter_markaz_list_date

    /**
     * Walks upward to the nearest header, including the position itself. With items [date, entry,
     * entry, date, entry], position 2 checks 2, 1, 0 and returns 0, and position 4 returns 3. If
     * no header is found before the index drops below 0, it returns 0.
     */
    override fun findDatePosition(position: Int): Int {
        var index = position
        while (!isDateAt(index)) {
            index--
            if (index < 0) {
                return 0
            }
        }
        return index
    }

    /**
     * Keeps the open or closed state of each SwipeRevealLayout under a string key, so the state
     * survives rebinding.
     */
    private val viewBinder = ViewBinderHelper()
    /**
     * The four reminder choices in minutes, matched by index to reminderOption1..4. Index 2, for
     * example, means 15 minutes.
     */
    private val reminderMinutes = arrayOf(60, 30, 15, 5)

    init {
        // Opening one row's swipe layout closes any other open row.
        viewBinder.setOpenOnlyOne(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate directly from it.
     */
    override fun getItemViewType(position: Int): Int {
        val m = items[position]
        return if (m.markaz == null) {
            R.layout.adapter_markaz_list_date
        } else {
            R.layout.adapter_markaz_list_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewData = items.getOrNull(position) ?: return
        val markazDate = viewData.markazDate
        val markaz = viewData.markaz
        if (holder is DateViewHolder) {

            holder.itemView.findViewById<TextView>(ViewIds.dateTitle).text =
                "${markazDate?.dateDay} ${markazDate?.name}"

            holder.itemView.findViewById<TextView>(ViewIds.dateValue).text =
                markazDate?.date

        } else if (holder is ItemViewHolder) {

            // The swipe key is the position as a string, which ties the stored open state to the
            // row index.
            viewBinder.bind(holder.itemView.findViewById<SwipeRevealLayout>(ViewIds.swipeLayout),
                position.toString())
            holder.itemView.findViewById<ImageView>(ViewIds.notify)
                .setOnClickListener { toggleSwipe(holder.itemView, position, it) }

            // Gives the listener the bell of the first entry row in the list and then clears it,
            // so the listener runs once per adapter. The call to first cannot throw here, because
            // the current row itself has a markaz.
            notifyListener?.let { listener ->
                if (markaz != null && markazDate != null) {
                    val listMarkaz = items.first { it.markaz != null }.markaz

                    if (markaz == listMarkaz) {
                        notifyListener?.invoke(holder.itemView.findViewById<ImageView>(ViewIds.notify))
                        notifyListener = null
                    }
                }
            }

            val arrayRem = arrayOf(
                holder.itemView.findViewById<TextView>(ViewIds.reminderOption1),
                holder.itemView.findViewById<TextView>(ViewIds.reminderOption2),
                holder.itemView.findViewById<TextView>(ViewIds.reminderOption3),
                holder.itemView.findViewById<TextView>(ViewIds.reminderOption4)
            )

            // The bell icon shows the saved reminder state, not the option currently picked.
            if (markaz?.isReminderSet == true) {
                holder.itemView.findViewById<ImageView>(ViewIds.notify)
                    .setImageResource(R.drawable.markaz_bell_on)
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.notify)
                    .setImageResource(R.drawable.markaz_bell_off)
            }

            bindReminderOptions(arrayRem, markaz)

            // The button reads cancel only when the saved and selected minutes match and both are
            // among the four choices. Saved 15 with selected 15 gives cancel, saved 15 with
            // selected 30 gives setSetSet, and -1 with -1 gives setSetSet because -1 is not a
            // choice.
            holder.itemView.findViewById<TextView>(ViewIds.alarmButton)
                .setText(
                    if (markaz != null && markaz.remindAtSaved == markaz.remindAtSelected
                        && reminderMinutes.contains(markaz.remindAtSaved)
                        && reminderMinutes.contains(markaz.remindAtSelected))
                        R.string.cancel else R.string.setSetSet)
            holder.itemView.findViewById<TextView>(ViewIds.alarmButton).setOnClickListener {
                // The elvis binds tighter than !=, so a null markaz counts as -1, and the tap does
                // nothing until a reminder option has been picked.
                if (markaz?.remindAtSelected ?: -1 != -1)
                    setAlarmListener(position)
            }

            holder.itemView.findViewById<TextView>(ViewIds.titleText).text =
                markaz?.title
            holder.itemView.findViewById<TextView>(ViewIds.subtitleText).text =
                markaz?.subtitle
            holder.itemView.findViewById<TextView>(ViewIds.teacherText).text =
                markaz?.teacher
            holder.itemView.findViewById<TextView>(ViewIds.timeText).text =
                markaz?.time
            // INVISIBLE rather than GONE keeps the live marker's space in the row layout.
            holder.itemView.findViewById<LinearLayout>(ViewIds.liveLL)
                .setVisibility(if (markaz?.isLive == "1") View.VISIBLE else View.INVISIBLE)

            // Each bind starts with the close button and video frame hidden, so rebinding a row
            // collapses an open player area.
            holder.itemView.findViewById<Button>(ViewIds.closeButton).visibility = View.GONE
            holder.itemView.findViewById<FrameLayout>(ViewIds.ytFL).visibility = View.GONE

            // True only when the url is non-blank and AppUtils.getVideoId yields a non-blank id.
            val isVideoUrl =
                markaz?.url?.let { !it.isBlank() } == true && !AppUtils.getVideoId(markaz?.url ?: "")
                    .isNullOrBlank()
            // The watch button also needs videoActive equal to "1". The click handler below
            // depends only on isVideoUrl.
            holder.itemView.findViewById<LinearLayout>(ViewIds.watchVideo).visibility =
                if (isVideoUrl && markaz?.videoActive == "1") View.VISIBLE else View.GONE

            if (isVideoUrl) {
                holder.itemView.findViewById<LinearLayout>(ViewIds.watchVideo)
                    .setOnClickListener {
                        onWatchVideoClick(holder.itemView, position, viewData, holder, markaz, it)
                    }
            } else {
                holder.itemView.findViewById<LinearLayout>(ViewIds.watchVideo)
                    .setOnClickListener {
                        onNoOpClick(it)
                    }
            }

        }

    }

    /**
     * Neither holder type is placed in RecyclerView's recycled pool, so each row keeps its own
     * views and player.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == R.layout.adapter_markaz_list_date) {
            DateViewHolder(parent.inflateView(R.layout.adapter_markaz_list_date)).apply {
                setIsRecyclable(false)
            }
        } else {
            ItemViewHolder(parent.inflateView(R.layout.adapter_markaz_list_item)).apply {
                setIsRecyclable(false)
            }
        }
    }

    /**
     * Player release errors are printed, not thrown. Afterwards the close button is rewired to
     * only hide the video area.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ItemViewHolder) {
            try {
                holder.player?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                holder.fullscreenPlayer
            } catch (e: Exception) {
                e.printStackTrace()
            }
            holder.itemView.findViewById<Button>(ViewIds.closeButton).setOnClickListener {
                hideVideoControls(holder, it)
            }
        }

    }

    /**
     * Opens or closes through viewBinder instead of the layout itself, so the open-only-one rule
     * still applies.
     */
    private fun toggleSwipe(itemView: View, position: Int, view: View) {
        val swipe = itemView.findViewById<SwipeRevealLayout>(ViewIds.swipeLayout)

        if (swipe.isOpened) {
            viewBinder.closeLayout(position.toString())
        } else {
            viewBinder.openLayout(position.toString())
        }
    }

    private fun onWatchVideoClick(
        itemView: View,
        position: Int,
        viewData: MarkazViewData,
        holder: RecyclerView.ViewHolder,
        markaz: MarkazEntry?,
        view: View
    ) {
        // A second tap while the video area is showing is ignored.
        if (itemView.findViewById<FrameLayout>(ViewIds.ytFL).visibility == View.VISIBLE) return

        // Releases every row's stored player first, so at most one video plays at a time.
        items.forEach {
            try {
                it.ytpf?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        itemView.findViewById<Button>(ViewIds.closeButton).visibility = View.VISIBLE
        itemView.findViewById<FrameLayout>(ViewIds.ytFL).visibility = View.VISIBLE

        // Clears earlier content and adds a fresh full-size FrameLayout whose id is the row
        // position.
        val youtubeHolder = itemView.findViewById<FrameLayout>(ViewIds.youtube_holder_FL)
        youtubeHolder.removeAllViews()

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )


        val fl = FrameLayout(youtubeHolder.context)
        fl.layoutParams = params
        youtubeHolder.addView(fl)
        fl.id = position
        try {
            if (viewData.ytpf != null) {
            }

            // The library requires automatic initialization to be off before initialize can be
            // called by hand with custom options.
            itemView.findViewById<YouTubePlayerView>(ViewIds.youtubePlayerView)
                .enableAutomaticInitialization = false

            // Added once per row: a second open finds the row's player already set below.
            itemView.findViewById<YouTubePlayerView>(ViewIds.youtubePlayerView).takeIf { (holder as ItemViewHolder).fullscreenPlayer == null }?.addFullscreenListener(object :
                FullscreenListener {
                // Hands the inline player view to fullscreenHelper and adds the library's
                // fullscreen view to rootFrame.
                override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                    fullscreenHelper.enterFullscreen(itemView.findViewById<YouTubePlayerView>(ViewIds.youtubePlayerView))
                    // Tagged so the views added for fullscreen can be found and removed on exit
                    fullscreenView.tag = "YTFULL"
                    rootFrame.addView(fullscreenView)
                }

                // Removes every tagged view from rootFrame before telling fullscreenHelper to
                // leave fullscreen.
                override fun onExitFullscreen() {
                    rootFrame.children.toList().filter {
                        it.tag == "YTFULL"
                    }.forEach {
                        rootFrame.removeView(it)
                    }
                    fullscreenHelper.exitFullscreen()
                }
            })
            val options = IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .rel(0)
                .build()

            // Every callback in this listener is empty; the video is loaded by the listener added
            // below.
            itemView.findViewById<YouTubePlayerView>(ViewIds.youtubePlayerView)
                .initialize(object :
                    YouTubePlayerListener {
                    override fun onApiChange(youTubePlayer: YouTubePlayer) {}

                    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}

                    override fun onPlaybackRateChange(
                        youTubePlayer: YouTubePlayer,
                        playbackRate: PlayerConstants.PlaybackRate
                    ) {
                    }

                    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}

                    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {}

                    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}

                    override fun onError(
                        youTubePlayer: YouTubePlayer,
                        error: PlayerConstants.PlayerError
                    ) {
                    }

                    override fun onPlaybackQualityChange(
                        youTubePlayer: YouTubePlayer,
                        playbackQuality: PlayerConstants.PlaybackQuality
                    ) {
                    }

                    override fun onReady(youTubePlayer: YouTubePlayer) {

                    }

                    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}

                }, true, options)


            (holder as ItemViewHolder).fullscreenPlayer =
                itemView.findViewById<YouTubePlayerView>(ViewIds.youtubePlayerView)

            // Stored on the row data so a later open in any row, or onCloseClick, can release this
            // player.
            viewData.ytpf = itemView.findViewById<YouTubePlayerView>(ViewIds.youtubePlayerView)

            // Registers the player with the host lifecycle so it follows the host's lifecycle
            // events.
            lifecycle.addObserver(viewData.ytpf!!)

            viewData.ytpf?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                // Loads the video from 0 seconds. The !! relies on this click path being wired
                // only when isVideoUrl is true, which proves the url is non-null.
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    super.onReady(youTubePlayer)

                    val videoId: String = AppUtils.getVideoId(markaz?.url!!)

                    youTubePlayer.loadVideo(videoId, 0f)
                }

                // Prints the current second and the visibility of the video views on every time
                // update.
                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    super.onCurrentSecond(youTubePlayer, second)
                    println("second $second ${(itemView.findViewById<FrameLayout>(ViewIds.ytFL).visibility == View.VISIBLE)} ${(itemView.findViewById<FrameLayout>(ViewIds.youtube_holder_FL).visibility == View.VISIBLE)} ${viewData.ytpf?.let { it.visibility == View.VISIBLE }}")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Replaces the close handler so this row's player is released before the area is hidden.
        itemView.findViewById<Button>(ViewIds.closeButton).setOnClickListener {
            onCloseClick(viewData, itemView, it)
        }
    }

    /**
     * Hides the video area without releasing the player.
     */
    private fun hideVideoControls(holder: RecyclerView.ViewHolder, view: View) {
        holder.itemView.findViewById<Button>(ViewIds.closeButton).visibility = View.GONE
        holder.itemView.findViewById<FrameLayout>(ViewIds.ytFL).visibility = View.GONE
    }

    /**
     * Release errors are caught, so the video area is still hidden even if release fails.
     */
    private fun onCloseClick(viewData: MarkazViewData, itemView: View, view: View?) {
        try {
            viewData.ytpf?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        itemView.findViewById<Button>(ViewIds.closeButton).visibility = View.GONE
        itemView.findViewById<FrameLayout>(ViewIds.ytFL).visibility = View.GONE
    }

    // Entries without a playable video ignore taps
    private fun onNoOpClick(view: View?) {

    }

    /**
     * Maps the option index to minutes: i = 1 gives 30, and any index outside 0..3 gives -1.
     * notifyDataSetChanged rebinds every row, which updates the alarm button text and, through
     * onBindViewHolder, hides any open video area.
     */
    private fun onReminderSelected(markaz: MarkazEntry?, i: Int, view: View, arrayRem: Array<TextView>) {
        markaz?.remindAtSelected = when (i) {
            0 -> reminderMinutes[0]
            1 -> reminderMinutes[1]
            2 -> reminderMinutes[2]
            3 -> reminderMinutes[3]
            else -> -1
        }
        arrayRem.forEach { arrayView: TextView ->
            if (view == arrayView)
                arrayView.setBackgroundResource(R.drawable.bg_17)
            else
                arrayView.setBackgroundColor(Color.TRANSPARENT)
        }
        notifyDataSetChanged()
    }

    /**
     * Clears all four backgrounds and then highlights only the option whose minutes equal
     * remindAtSelected. A null markaz, -1 or any other value leaves none highlighted. Each option
     * is also wired to onReminderSelected with its index.
     */
    fun bindReminderOptions(arrayRem: Array<TextView>, markaz: MarkazEntry?) {
        val minutesSelected: Int? = markaz?.remindAtSelected

        arrayRem.forEach { it.setBackgroundColor(Color.TRANSPARENT) }
        when (minutesSelected) {
            reminderMinutes[0] -> {
                arrayRem[0].setBackgroundResource(R.drawable.bg_17)
            }

            reminderMinutes[1] -> {
                arrayRem[1].setBackgroundResource(R.drawable.bg_17)
            }

            reminderMinutes[2] -> {
                arrayRem[2].setBackgroundResource(R.drawable.bg_17)
            }

            reminderMinutes[3] -> {
                arrayRem[3].setBackgroundResource(R.drawable.bg_17)
            }
        }

        arrayRem.forEachIndexed { index, textView ->
            textView.setOnClickListener { onReminderSelected(markaz, index, it, arrayRem) }
        }
    }

}

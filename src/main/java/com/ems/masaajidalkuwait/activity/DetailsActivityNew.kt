/*
 * Shows one masjid's screen with two tabs, a details page and a list of duroos held in that
 * masjid, each backed by a fragment placed in R.id.frameLayout. onCreate builds or recovers both
 * fragments, sets up a TabLayout with custom tab views whose selection calls showTab, and then
 * shows the first tab. showTab hides one fragment and either shows the other or adds it the first
 * time, so a visited fragment stays in the fragment manager under the tag "details" or "duroos".
 * The companion object builds launch intents keyed by "masaajid_id", and two of its entry points
 * send masjids of type "3" to a separate Eid musalla screen.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.ems.masaajidalkuwait.R
import com.google.android.material.tabs.TabLayout
import app.data.Masjid
import app.db.MasjidDbItem
import app.resources.ViewIds
import app.ui.DetailsFragment
import app.ui.DuroosInsideMasjidFragment
import app.ui.EidMusallaFragment

class DetailsActivityNew : BaseActivity() {
    /**
     * Nothing here reassigns this field, so screenName reports an empty string for this screen.
     */
    private var title: String = ""
    private val oldTag = "DetailsActivityOLD"


    /**
     * Both lateinit fragments are assigned in onCreate before showTab first runs; showTab reads
     * them directly, so calling it any earlier would throw.
     */
    lateinit var masjidDetailsFragment: DetailsFragment
    lateinit var duroosInsideMasjidListFragment: DuroosInsideMasjidFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_new)
        findViewById<ImageView>(ViewIds.detailsBackIV).setOnClickListener {
            onBackPressed()
        }
        // Initialize Fragments Directly; after a recreation the restored ones are taken back by tag.
        masjidDetailsFragment = supportFragmentManager.findFragmentByTag("details") as? DetailsFragment ?: DetailsFragment().apply {
            // The details fragment receives every launch extra, so image, image_status and DATA
            // from the start helpers reach it.
            arguments = intent?.extras
        }

        duroosInsideMasjidListFragment = supportFragmentManager.findFragmentByTag("duroos") as? DuroosInsideMasjidFragment ?: DuroosInsideMasjidFragment().apply {
            val bundle = Bundle().apply {
                // The duroos list gets only the masjid id, copied into a fresh bundle.
                putString("masaajid_id", intent.getStringExtra("masaajid_id"))
            }
            arguments = bundle
        }
        // app TABLAYOUT code begin kt
        val detailsTab = findViewById<TabLayout>(ViewIds.tabLayout).newTab()

        // Inflating with attachToRoot set to false uses the TabLayout only to build layout params;
        // the tab then holds the view through setCustomView.
        val inflatedView = layoutInflater.inflate(R.layout.tab_1, findViewById<TabLayout>(ViewIds.tabLayout), false) as TextView

// Set the text first, then background
        inflatedView.setText(R.string.masjidDetails)
        // The details tab gets tab_2_bg and the duroos tab gets tab_1_bg; nothing below changes
        // either background when the selection changes.
        inflatedView.setBackgroundResource(R.drawable.tab_2_bg)

// Attach the view to the tab
        detailsTab.setCustomView(inflatedView)


        findViewById<TabLayout>(ViewIds.tabLayout).addTab(detailsTab)
        val duroosTab = findViewById<TabLayout>(ViewIds.tabLayout).newTab()
        val inflateddurusView = layoutInflater.inflate(R.layout.tab_1, findViewById<TabLayout>(ViewIds.tabLayout), false) as TextView

        inflateddurusView.setText(R.string.durus_1)
        inflateddurusView.setBackgroundResource(R.drawable.tab_1_bg)
// Attach the view to the tab
        duroosTab.setCustomView(inflateddurusView)

        findViewById<TabLayout>(ViewIds.tabLayout).addTab(duroosTab)
        // Only onTabSelected does anything, so tapping the current tab again has no effect; the
        // position is read back from the TabLayout rather than from the tab argument.
        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                showTab(findViewById<TabLayout>(ViewIds.tabLayout).selectedTabPosition)
            }
        })
        // The first addTab selected tab 0 before this listener was registered, so no callback
        // fired for it, and this call puts the details fragment on screen. After a recreation it
        // likewise shows details and hides duroos.
        showTab(0)

        // app TABLAYOUT code end kt
    }

    override val screenName get() = title

    // app TABLAYOUT code begin
    fun showTab(tabIndex: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        // Any index other than 0 takes the duroos branch.
        if (tabIndex == 0) {
            // Show first tab, hide second
            if (duroosInsideMasjidListFragment.isAdded) fragmentTransaction.hide(
                duroosInsideMasjidListFragment
            )

            // isAdded decides between reusing the instance created in onCreate and attaching it
            // the first time. Both fragments are built once per activity (or restored after a
            // recreation), so switching tabs never builds a new one.
            if (masjidDetailsFragment.isAdded) {
                fragmentTransaction.show(masjidDetailsFragment)
            } else {
                fragmentTransaction.add(R.id.frameLayout, masjidDetailsFragment, "details")
            }
            // Each call commits exactly one transaction, and commit is queued to run
            // asynchronously rather than executed at once.
            fragmentTransaction.commit()
        } else {
            // Show second tab, hide first
            if (masjidDetailsFragment.isAdded) fragmentTransaction.hide(masjidDetailsFragment)

            if (duroosInsideMasjidListFragment.isAdded) {
                fragmentTransaction.show(duroosInsideMasjidListFragment)
            } else {
                fragmentTransaction.add(R.id.frameLayout, duroosInsideMasjidListFragment, "duroos")
            }
            fragmentTransaction.commit()
        }
    }

    // app TABLAYOUT code end

    companion object IntentFactory {
        /**
         * This only builds the intent, and the caller must start it; the id is also printed to
         * standard output.
         */
        fun createDetailsIntent(context: Context, masjid_id: String): Intent {
            val intent = Intent(context, DetailsActivityNew::class.java)
            intent.putExtra("masaajid_id", masjid_id)

            println("masaajid_id $masjid_id")
            return intent
        }
        /**
         * This starts the activity at once and also returns the intent; the id ends up under the
         * same extra key that createDetailsIntent uses.
         */
        fun startDetails(context: Context, masjid_id: String): Intent {
            val intent = Intent(context, DetailsActivityNew::class.java)

            val bundle = Bundle()
            bundle.putString("masaajid_id", masjid_id)
            intent.putExtras(bundle)

            context.startActivity(intent)
            return intent
        }

        fun startForMasjidSummary(context: Context, item: MasjidDbItem?): Intent {
            // A masjidType of "3" opens EidMusallaFragment in a generic container instead of this
            // activity; both branches start what they build. A null item takes the else branch.
            if (item?.masjid_type == "3") {
                val bundle = Bundle()
                bundle.putString("masaajid_id", item.masaajidId)

                return SingleFragmentContainerActivity.start(context,bundle, EidMusallaFragment::class.java.canonicalName)



            } else {
                // With a null item every string extra is stored as null, so the activity still
                // opens but without an id.
                val intent = Intent(context, DetailsActivityNew::class.java)

                val bundle = Bundle()

                bundle.putString("masaajid_id", item?.masaajidId)
                bundle.putString("image_status", item?.imageStatus)
                bundle.putString("image", item?.image)

                intent.putExtras(bundle)

                context.startActivity(intent)
                return intent
            }
        }

        /**
         * Routing matches startForMasjidSummary, but the details path also carries the whole
         * Masjid as a Parcelable under "DATA".
         */
        fun startForMasjidRecord(context: Context, masjid: Masjid?): Intent {
            if (masjid?.masjidType == "3") {
                val bundle = Bundle()
                bundle.putString("masaajid_id", masjid?.masaajidId)

                return SingleFragmentContainerActivity.start(context,bundle, EidMusallaFragment::class.java.canonicalName)

            } else {

                val intent = Intent(context, DetailsActivityNew::class.java)

                val bundle = Bundle()
                bundle.putParcelable(
                    "DATA",
                    masjid
                )

                bundle.putString("masaajid_id", masjid?.masaajidId)
                bundle.putString("image_status", masjid?.imageStatus)
                bundle.putString("image", masjid?.image)

                intent.putExtras(bundle)

                context.startActivity(intent)
                return intent
            }
        }
    }
}

/*
 * Hosts one of four fragments that is chosen at runtime by class name. The companion start method
 * stores the fragment's canonical name under the "class" extra, merges any caller bundle and
 * starts this activity. onCreate then compares that name with the known fragments and puts the
 * match in R.id.container, passing it all intent extras as its arguments.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ems.masaajidalkuwait.R
import app.alarm.FilterResultMapFragment
import app.arabic.reportException
import app.ui.AllMasjidFullSearchFragment
import app.ui.ContactUsFragment
import app.ui.EidMusallaFragment

class SingleFragmentContainerActivity : BaseActivity() {
    override val screenName get() = ""
    /**
     * Back finishes the activity directly instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    companion object {
        /**
         * Starts the activity as a side effect and returns the intent it used; if anything throws,
         * the exception is reported and an empty Intent is returned.
         */
        fun start(context: Context, bundle: Bundle?, aClass: String?): Intent {

            try {
                val intent = Intent(context, SingleFragmentContainerActivity::class.java)
                intent.putExtra("class", aClass)
                if (bundle != null) {
                    // Bundle extras are added after the "class" extra, so a bundle with its own
                    // "class" key replaces the fragment name.
                    intent.putExtras(bundle)
                }
                context.startActivity(intent)


                return intent


            } catch (e: Exception) {
                reportException(e)
                return Intent()

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment_container)

        // A recreated activity keeps the fragment the fragment manager restored.
        if (savedInstanceState == null) intent?.getStringExtra("class")?.let {

            // A missing extra, or a name that matches none of the four fragments, leaves the
            // container empty; each match gets the whole extras bundle, the "class" entry
            // included.
            if (it == FilterResultMapFragment::class.java.canonicalName) {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container,
                    FilterResultMapFragment().apply {
                        this.arguments = this@SingleFragmentContainerActivity.intent.extras
                    }).commit()
            }
            else if (it == EidMusallaFragment::class.java.canonicalName) {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container,
                    EidMusallaFragment().apply {
                        this.arguments = this@SingleFragmentContainerActivity.intent.extras
                    }).commit()
            } else if (it == ContactUsFragment::class.java.canonicalName) {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container,
                    ContactUsFragment().apply {
                        this.arguments = this@SingleFragmentContainerActivity.intent.extras
                    }
                ).commit()
            } else if (it == AllMasjidFullSearchFragment::class.java.canonicalName) {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container,
                    AllMasjidFullSearchFragment().apply {
                        this.arguments = this@SingleFragmentContainerActivity.intent.extras
                    }
                ).commit()
            }

        }
    }
}

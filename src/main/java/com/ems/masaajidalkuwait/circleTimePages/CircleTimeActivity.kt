package com.ems.masaajidalkuwait.circleTimePages

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.circle.CircleTimeFragment
import app.circle.defaultCircleSettings
import app.debug.getPrefs
import app.debug.getString2
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.BaseActivity
import com.ems.masaajidalkuwait.model.keep.CircleSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Full-screen "Adan clock": one CircleTimeFragment page per clock face enabled in
 * CircleTimeSettingsActivity (pref CIRCLE_SETTINGS_PREF_NAME_1), in the saved order; all faces when
 * nothing is saved. Tapping a face (CircleTimeFragment) moves on to the next one.
 */
class CircleTimeActivity : BaseActivity() {
    override val screenName: String = "Circle Time"

    private var pages: List<CircleSettings> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_time)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }
        // Disabled faces are dropped. If every face is off, all the defaults are shown, so the
        // pager is never empty.
        pages = loadCircleSettings(this).filter { it.isChecked }.ifEmpty { defaultCircleSettings(this) }
        findViewById<ViewPager>(R.id.circlePager).adapter = CirclePagerAdapter(supportFragmentManager)
    }

    /** Called when the shown face is tapped: shows the next enabled face, wrapping to the first. */
    fun showCurrentPage() {
        val pager = findViewById<ViewPager>(R.id.circlePager)
        // With one face a tap keeps it. The modulo wraps the last face to the first; with 3 faces,
        // 2 goes to 0.
        if (pages.size > 1) pager.currentItem = (pager.currentItem + 1) % pages.size
    }

    private inner class CirclePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = pages.size
        override fun getItem(position: Int): Fragment = CircleTimeFragment().apply {
            // The fragment gets only the layout id, taken from the defaults by loadCircleSettings.
            arguments = Bundle().apply { putInt("layout", pages[position].layout) }
        }
    }

    companion object {
        const val CIRCLE_SETTINGS_PREF_NAME = "CIRCLE_SETTINGS_PREF_NAME_1"

        /**
         * The saved faces in their saved order, or the defaults when nothing is saved. Layouts are
         * taken from the defaults by type_index, so a saved list never holds a stale resource id.
         */
        fun loadCircleSettings(context: Context): ArrayList<CircleSettings> {
            val defaults = defaultCircleSettings(context)
            val json = getPrefs().getString2(CIRCLE_SETTINGS_PREF_NAME)
            if (json.isNullOrBlank()) return defaults
            val saved: ArrayList<CircleSettings> = try {
                // Malformed JSON, or JSON that is just null, gives null and so the defaults.
                Gson().fromJson(json, object : TypeToken<ArrayList<CircleSettings>>() {}.type)
            } catch (e: Exception) {
                null
            } ?: return defaults
            val result = ArrayList<CircleSettings>()
            // Only the order and isChecked come from the saved entry; the name and layout come
            // from the default. A saved face with no default of its type is dropped.
            saved.forEach { s ->
                defaults.firstOrNull { it.type_index == s.type_index }?.let { d ->
                    result.add(CircleSettings(d.name, s.isChecked, d.type_index, d.layout))
                }
            }
            // Faces added since the list was saved are appended, enabled.
            defaults.filter { d -> result.none { it.type_index == d.type_index } }.forEach { result.add(it) }
            return result
        }
    }
}

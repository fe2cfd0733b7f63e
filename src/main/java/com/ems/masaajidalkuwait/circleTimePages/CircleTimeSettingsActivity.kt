/*
 * Shows the clock-face settings list loaded through CircleTimeActivity.loadCircleSettings, in a
 * RecyclerView with vertical drag-to-reorder. The settings field is serialised to JSON whenever
 * the adapter invokes the saveCircleSettings callback it was given. CircleTimeActivity reads that
 * JSON back.
 */
package com.ems.masaajidalkuwait.circleTimePages

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.circle.CircleSettingsAdapter
import app.debug.getEditor
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.BaseActivity
import com.ems.masaajidalkuwait.model.keep.CircleSettings
import com.google.gson.Gson

/**
 * Settings of the Adan clock faces: a switch per face and drag-to-reorder. Every change is saved
 * as JSON under pref CIRCLE_SETTINGS_PREF_NAME_1, which HomeFragment and CircleTimeActivity read.
 */
class CircleTimeSettingsActivity : BaseActivity() {
    override val screenName: String = "Circle Time Settings"

    private lateinit var settings: ArrayList<CircleSettings>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_time_settings)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }

        settings = CircleTimeActivity.loadCircleSettings(this)
        // saveCircleSettings is passed as the adapter's callback, and it writes the settings field
        // as it stands at the moment it is called.
        val adapter = CircleSettingsAdapter(settings, this::saveCircleSettings, null)
        val list = findViewById<RecyclerView>(R.id.circleSettingsList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Only UP and DOWN drags are enabled and the swipe directions are 0, so rows cannot be
        // swiped away and onSwiped stays empty. Whether a move is accepted is decided by the
        // adapter's onItemMove.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(list)
    }

    fun saveCircleSettings() {
        // Readers load this through loadCircleSettings, which keeps the saved order and switches
        // but takes names and layouts from the defaults by type_index.
        getEditor().putString(CircleTimeActivity.CIRCLE_SETTINGS_PREF_NAME, Gson().toJson(settings)).apply()
    }
}

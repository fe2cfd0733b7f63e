package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.os.Bundle
import android.widget.Button
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.BaseActivity

class WidgetInfoDialogActivity : BaseActivity() {
    private val title="Widget Configure"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is the fullscreen system UI flag, as noted.
        window.decorView.systemUiVisibility = 0x00000004 // SYSTEM_UI_FLAG_FULLSCREEN
        // Makes the navigation bar fully transparent.
        window.navigationBarColor = 0x00000000
        setContentView(R.layout.activity_widget_info)

        val activity = this
        val closeButton: Button = findViewById(ViewIds.closeButton)
        closeButton.setOnClickListener {
           activity.onBackPressed()
        }
    }

    override val screenName: String
        get() = title

}

/*
 * Shows the widget information screen full screen with a transparent navigation bar. Its close
 * button goes through onBackPressed, the same path as the back key, and screenName gives
 * BaseActivity a fixed title.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.BaseActivity

class WidgetInfoDialogActivity : BaseActivity() {
    private val title="Widget Configure"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        window.navigationBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_widget_info)

        val closeButton: Button = findViewById(ViewIds.closeButton)
        closeButton.setOnClickListener {
           onBackPressed()
        }
    }

    override val screenName: String
        get() = title

}

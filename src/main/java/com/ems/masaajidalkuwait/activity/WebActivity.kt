/*
 * Opens the URL passed in the "url" intent extra in a JavaScript-enabled WebView. A progress bar
 * shows while the page loads and hides once progress reaches 100, the page finishes or an error is
 * reported.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ems.masaajidalkuwait.R
import android.widget.ProgressBar

class WebActivity : BaseActivity() {


    override val screenName get() = "WebView"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val view_web = findViewById<WebView>(R.id.view_web)
        val view_progress_bar = findViewById<ProgressBar>(R.id.view_progress_bar)

        view_web.settings.javaScriptEnabled = true

        view_web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress is reported in both directions, so the bar appears again when a new
                // load starts below 100.
                if(newProgress >= 100) {
                    view_progress_bar.visibility = View.GONE
                } else {
                    view_progress_bar.visibility = View.VISIBLE
                }
            }
        }

        view_web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // INVISIBLE keeps the bar's layout space, unlike the GONE used by the other
                // callbacks.
                view_progress_bar.visibility = View.INVISIBLE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Hides the bar so it does not stay up after a failed load.
                view_progress_bar.visibility = View.GONE
            }

            // Returns the default result, which lets the WebView load links itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        intent?.let {
            val url = it.getStringExtra("url")
            // Without a url extra nothing loads and the bar keeps the state set in the layout.
            if(url != null) {
                view_web.loadUrl(url)
                view_progress_bar.visibility = View.VISIBLE
            }
        }
    }
}

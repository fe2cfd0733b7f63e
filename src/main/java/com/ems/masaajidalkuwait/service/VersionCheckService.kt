package com.ems.masaajidalkuwait.service

import observing.ApiObserver
import android.app.IntentService
import android.content.Context
import android.content.Intent
import app.data.AppVersion
import app.debug.PreferenceHelper
import mainthread.MainThreadScheduler
import com.ems.masaajidalkuwait.application.AppApplication
import disposing.StreamHandle
import events.EventDispatcher
import json.JsonNode
import json.JsonConverter
import scheduling.SchedulersIo

/**
 * Fetches version details once per started intent, caches them as JSON and posts them as an event.
 */
class VersionCheckService : IntentService("VersionCheckService") {


    /**
     * The request runs on the IO scheduler and its result arrives on the main thread.
     * onHandleIntent can therefore return before the result comes in.
     */
    private fun fetchVersionDetails() {
        try {
            val mills = System.currentTimeMillis()
            AppApplication.getRestService().versionDetails
                .subscribeOn(SchedulersIo.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(object : ApiObserver<JsonNode> {
                    override fun onNext(jsonObject: JsonNode) {
                        try {
                            // The "version_details" field holds a JSON string, not an object, so
                            // it is parsed a second time.
                            val versionDetail = JsonConverter().fromJson(jsonObject.get("version_details").asString, AppVersion::class.java)
                            // Cached under the companion tag, so readers of the preference must
                            // use the same key.
                            PreferenceHelper.setPrefString(this@VersionCheckService, tag, JsonConverter().toJson(versionDetail, AppVersion::class.java))
                            // Posted only after caching, so subscribers can rely on the stored
                            // copy matching the event.
                            EventDispatcher.getDefault().post(versionDetail)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Network errors are only printed. Any earlier cached value stays in place.
                    override fun onError(e: Throwable) {

                        e.printStackTrace()
                    }

                    override fun onComplete() {


                    }

                    override fun onSubscribe(d: StreamHandle) {

                    }


                })
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    override fun onHandleIntent(intent: Intent?) {
        fetchVersionDetails()
    }

    companion object {
        val tag = "VERSION_CHECK"

        /**
         * A null context does nothing. Start failures are swallowed.
         */
        fun startService(context: Context?) {
            try {
                if (context != null) context.startService(Intent(context, VersionCheckService::class.java))
            } catch (e: Exception) {
            }
        }
    }
}

/*
 * Fetches the app's version details once per start request and shares the result two ways: it
 * stores the details as JSON in preferences under the key held in tag, and posts them on the
 * default EventBus. startService launches the IntentService, and onHandleIntent calls
 * fetchVersionDetails. That method subscribes to the REST call on the io scheduler and receives
 * callbacks on the main thread. Network and parsing failures are printed and otherwise ignored, so
 * neither the preference nor the event is touched.
 */
package com.ems.masaajidalkuwait.service

import rxcore.ApiObserver
import android.app.IntentService
import android.content.Context
import android.content.Intent
import app.data.AppVersion
import app.debug.PreferenceHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ems.masaajidalkuwait.application.AppApplication
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import com.google.gson.JsonObject
import com.google.gson.Gson
import io.reactivex.schedulers.Schedulers

class VersionCheckService : IntentService("VersionCheckService") {


    private fun fetchVersionDetails() {
        try {
            val mills = System.currentTimeMillis()
            // subscribe returns at once, so onHandleIntent finishes before the response arrives;
            // onNext runs later on the main thread.
            AppApplication.getRestService().versionDetails
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<JsonObject>() {
                    override fun onNext(jsonObject: JsonObject) {
                        try {
                            // The version_details field holds JSON text rather than an object, so
                            // it is read as a string and parsed a second time. A missing field or
                            // bad JSON throws into the catch below, and nothing is saved or
                            // posted.
                            val versionDetail = Gson().fromJson(jsonObject.get("version_details").asString, AppVersion::class.java)
                            PreferenceHelper.setPrefString(this@VersionCheckService, tag, Gson().toJson(versionDetail, AppVersion::class.java))
                            EventBus.getDefault().post(versionDetail)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {

                        e.printStackTrace()
                    }

                    override fun onComplete() {


                    }

                    override fun onSubscribe(d: Disposable) {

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
        /**
         * Preference key under which onNext stores the latest AppVersion as JSON.
         */
        val tag = "VERSION_CHECK"

        /**
         * Ignores a null context and drops any exception thrown while starting the service.
         */
        fun startService(context: Context?) {
            try {
                if (context != null) context.startService(Intent(context, VersionCheckService::class.java))
            } catch (e: Exception) {
            }
        }
    }
}

/*
 * Sends a report about one masjid from a four-field form. The submit button is disabled on tap and
 * re-enabled on every exit: a failed check, a server answer or a network error. As a result, one
 * tap has at most one request in flight. The form values and the "masaajid_id" extra go into a
 * JSON body that is posted on an IO thread and answered on the main thread.
 */
package com.ems.masaajidalkuwait.activity

import android.os.Bundle
import app.debug.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.JsonObject
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import rxcore.ApiObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ReportActivity : BaseActivity() {

    private var title: String = "Report"
    /**
     * Each access runs findViewById again, so these getters return views only after setContentView
     * in onCreate.
     */
    private val btnSubmit get() = findViewById<Button>(R.id.btnSubmit)
    private val edtName get() = findViewById<EditText>(R.id.edtName)
    private val edtNumber get() = findViewById<EditText>(R.id.edtNumber)
    private val edtSubject get() = findViewById<EditText>(R.id.edtSubject)
    private val edtMessage get() = findViewById<EditText>(R.id.edtMessage)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            onBackPressed()
        }
        btnSubmit.setOnClickListener {
            btnSubmit?.isEnabled = false
            if (validateFields()) {
                var params = JsonObject()
                params.addProperty("report_abuse_type", "0")
                params.addProperty("name", edtName.text.toString())
                params.addProperty("number", edtNumber.text.toString())
                params.addProperty("subject", edtSubject.text.toString())
                params.addProperty("desc", edtMessage.text.toString())
                // Without a "masaajid_id" extra, addProperty stores a JSON null under that key.
                params.addProperty("masaajid_id", intent.getStringExtra("masaajid_id"))

                progressDialog.show()
                AppApplication.getRestService().reportAbuse(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ApiObserver<JsonObject>() {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(jsonObject: JsonObject) {
                            progressDialog.dismiss()

                            // On success the server's answer is shown in a dialog whose callback
                            // closes this screen. Otherwise its error is shown and the user stays
                            // on the form with the entered text kept.
                            if (AppUtils.isSuccess(jsonObject)) {
                                AppUtils.showDialog(
                                    this@ReportActivity,
                                    jsonObject
                                ) {
                                    onBackPressed()
                                }
                            } else {
                                AppUtils.showError(this@ReportActivity, jsonObject)
                            }

                            btnSubmit?.isEnabled = true
                        }

                        override fun onError(e: Throwable) {
                            progressDialog.dismiss()
                            btnSubmit?.isEnabled = true
                        }

                        override fun onComplete() {

                        }
                    })
            } else {
                btnSubmit?.isEnabled = true
            }
        }
    }

    /**
     * Checks name, number, subject and message in that order and stops at the first empty one,
     * showing the same message for each. Only length is tested, so a field of spaces passes;
     * returns true only when all four hold text.
     */
    fun validateFields(): Boolean {
        if (edtName.text.toString().length == 0) {
            AppUtils.showMessage(this@ReportActivity, "الرجاء تعبئة جميع البيانات")
            return false
        } else if (edtNumber.text.toString().length == 0) {
            AppUtils.showMessage(this@ReportActivity, "الرجاء تعبئة جميع البيانات")
            return false
        } else if (edtSubject.text.toString().length == 0) {
            AppUtils.showMessage(this@ReportActivity, "الرجاء تعبئة جميع البيانات")
            return false
        } else if (edtMessage.text.toString().length == 0) {
            AppUtils.showMessage(this@ReportActivity, "الرجاء تعبئة جميع البيانات")
            return false
        } else {
            return true
        }
    }

    /**
     * Reports the fixed title as the screen name.
     */
    override val screenName get() = title
}

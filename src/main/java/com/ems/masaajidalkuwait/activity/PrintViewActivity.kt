/*
 * Renders a printable sheet of one day's iqama times and lets the user share or save it as a PNG.
 * onCreate fills seven text views from the "printdata" extra. Once the layout has been laid out,
 * it paints that layout into a bitmap that the preview, the share button and the save button all
 * use. Saving writes the PNG to the app's external files folder, then copies it to the public
 * Downloads folder when write permission is held. Otherwise the arguments are kept in the three
 * pending fields and permission is requested; the answer either repeats the save or writes the
 * image to the gallery through MediaStore with a notification.
 */
package com.ems.masaajidalkuwait.activity

import android.Manifest
import android.app.DownloadManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.arabic.reportException
import app.debug.ImageSharer
import app.debug.PreferenceHelper
import com.ems.masaajidalkuwait.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PrintViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_print_view)
        val imgBack = findViewById<ImageView>(R.id.imgBack)
        val llLayout = findViewById<LinearLayout>(R.id.llLayout)
        val imgPrint = findViewById<ImageView>(R.id.imgPrint)
        val imgShare = findViewById<ImageView>(R.id.imgShare)
        val btnSave = findViewById<Button>(R.id.btnSave)
        // Expected order: day, fajr, sunrise, zohar, asar, maghreb, isha. Missing entries become
        // null text through getOrNull.
        var data = intent.getStringArrayListExtra("printdata")
        imgBack.setOnClickListener {
            onBackPressed()
        }

        llLayout.findViewById<TextView>(R.id.txtDay).setText(data?.getOrNull(0))
        llLayout.findViewById<TextView>(R.id.txtFajr).setText(data?.getOrNull(1))
        llLayout.findViewById<TextView>(R.id.txtSunrise).setText(data?.getOrNull(2))
        llLayout.findViewById<TextView>(R.id.txtZohar).setText(data?.getOrNull(3))
        llLayout.findViewById<TextView>(R.id.txtAsar).setText(data?.getOrNull(4))
        llLayout.findViewById<TextView>(R.id.txtMaghreb).setText(data?.getOrNull(5))
        llLayout.findViewById<TextView>(R.id.txtIsha).setText(data?.getOrNull(6))

        // Posted to the view's queue so the text set above has been measured and laid out before
        // the view is drawn into the bitmap.
        llLayout.post {
            val bitmap = createBitmapFromLayout(data)

            imgPrint.setImageBitmap(bitmap)
            imgShare.setOnClickListener {
                try {
                    // A null appContext or bitmap throws here and, like any other failure while
                    // sharing, is printed and sent to Crashlytics instead of crashing the screen.
                    val imageSharer = ImageSharer(appContext!!)
                    imageSharer.setMode(1)
                    imageSharer.notifyOnSave = true
                    // String concatenation turns a missing day into the text "null": day "Friday"
                    // gives "iqama time Friday", and no day gives "iqama time null".
                    var name = "iqama time " + data?.getOrNull(0)
                    imageSharer.share(name, bitmap!!);
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            btnSave.setOnClickListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && bitmap != null) {
                    saveToDownloads(
                        saveBitmapToCache(bitmap, data?.getOrNull(0)),
                        bitmap,
                        data?.getOrNull(0)
                    )
                }
            }
        }
    }

    /**
     * Draws llLayout at its current laid-out size into the top-left corner of a fresh bitmap.
     * Anything larger than the canvas is cut off, and any area the view does not cover stays
     * transparent. The returned bitmap is never null despite the nullable type.
     */
    fun createBitmapFromLayout(data: ArrayList<String>?): Bitmap? {
        // A fixed 2100 x 2970 canvas, the size the sheet is laid out at. At 4 bytes per ARGB_8888
        // pixel this is about 25 MB.
        val bitmap = Bitmap.createBitmap(2100, 2970, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        findViewById<LinearLayout>(R.id.llLayout).draw(canvas)

        return bitmap
    }

    /**
     * Writes a lossless PNG into the app's own external files folder and strips \ / : * ? " < > |
     * from the name. A day "Mon 1/2" becomes "iqama_time Mon 12.png". An IOException is only
     * printed and the File is still returned, so the caller may get a missing or partial file.
     */
    private fun saveBitmapToCache(bitmap: Bitmap, data: String?): File {
        val cachePath = getExternalFilesDir(null)
        val fileName = "iqama_time ${data}.png"
        val sanitizedFileName =
            fileName.replace(Regex("[\\\\/:*?\"<>|]"), "")
        val tempFile = File(cachePath, sanitizedFileName)

        try {
            val out = FileOutputStream(tempFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return tempFile
    }

    /**
     * Called again by the permission callback with the same values, so the second pass takes the
     * copy branch.
     */
    fun saveToDownloads(imageFile: File, bitmap: Bitmap, title: String?) {

        try {

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val downloadsPath =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val destinationFile = File(downloadsPath, imageFile.name)
                destinationFile.deleteOnExit()

                // Overwrite is on, so saving the same day twice replaces the earlier copy instead
                // of throwing because the target exists.
                imageFile.copyTo(destinationFile, true)

                val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                // Registers the copy as a finished download named after the file, open to the
                // media scanner and announced with the system download notification.
                downloadManager.addCompletedDownload(
                    destinationFile.name,
                    destinationFile.name,
                    true,
                    "image/*",
                    destinationFile.absolutePath,
                    destinationFile.length(),
                    true
                )
                imageFile.deleteOnExit()

            } else {

                // onRequestPermissionsResult reads these values back. A missing title falls back
                // to the nanoTime digits as the name.
                pendingFile = imageFile
                pendingBitmap = bitmap
                pendingFileName = title ?: System.nanoTime().toString()
                // The answer (onRequestPermissionsResult) saves to Downloads or, when refused, to
                // the gallery. Below M nothing is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1427
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            saveImageToGallery(title ?: System.nanoTime().toString(), bitmap)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1427 is the request code used in saveToDownloads; answers for other codes pass through
        // untouched.
        if (requestCode == 1427) {
            if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // If a pending value is null, the !! throws and the error is reported instead.
                    saveToDownloads(pendingFile!!, pendingBitmap!!, pendingFileName)
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportException(e)
                }
            } else {
                // Refused, as it always is from Android 10 on (the permission ends at API 28):
                // the image goes to the gallery instead.
                pendingBitmap?.let { saveImageToGallery(pendingFileName!!, it) } // both set together in saveToDownloads
            }
        }
    }

    private var pendingFile: File? = null
    private var pendingBitmap: Bitmap? = null
    private var pendingFileName: String? = null

    /**
     * Inserts an image row with IS_PENDING 1 and streams the PNG into it. It then sets IS_PENDING
     * back to 0, so the image shows up only once it is fully written, and posts a notification
     * that opens the image. Every failure, including a null uri from the insert, is printed and
     * reported.
     */
    fun saveImageToGallery(title: String, bitmap: Bitmap) {
        try {
            val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            val contentValues = ContentValues().apply {
                put(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    title
                )

                put(MediaStore.Images.Media.MIME_TYPE, "image/png")

                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES
                )

                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            // here we create Empty Image
            val uri = contentResolver.insert(imageCollection, contentValues)
            // here we store Image in Gallary
            contentResolver.openOutputStream(uri!!).use {
                //here we compress image
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }

            // Clearing first makes the update below change only the IS_PENDING column.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)

            contentResolver.update(
                uri, contentValues, null, null
            )

            var intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, "image/png")

            var pendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    app.arabic.withMutableFlag(0)
                )

            // From Android 8 on, a notification needs an existing channel; the builder below uses
            // the same "image" id.
            createNotificationChannel("image")
            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(
                    this,
                    "image"
                )
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(
                        "Saved Image to Gallery"
                    )
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            val notificationManager =
                NotificationManagerCompat.from(this)

            // Posting with an id that is already on screen replaces that notification; here the id
            // comes from PreferenceHelper.nextUniqueInt.
            notificationManager.notify(
                PreferenceHelper.nextUniqueInt(
                    this
                ), builder.build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }

    }

    /**
     * Uses channelName as both the channel id and its visible name. Below Android 8 nothing
     * happens, and creating an existing id again does not make a second channel.
     */
    private fun createNotificationChannel(channelName: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT

                val channel = android.app.NotificationChannel(
                    channelName,
                    channelName,
                    importance
                )
                channel.description = "show notification when Iqama time Printable files saves to gallery "

                val notificationManager =
                    getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(
                    channel
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var title: String = "Print"

    override val screenName get() = title
}

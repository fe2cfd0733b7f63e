/*
 * Saves a bitmap as a PNG under the app cache's images folder. Only while mode is MODE_SHARE does
 * it also open a share chooser for the file, so setMode(MODE_SAVE) must come before share to keep
 * it to saving.
 */
package app.debug

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a bitmap as a PNG into cache/images and, in share mode, offers it to other apps
 * through the app's FileProvider (authority com.ems.masaajidalkuwait.fileprovider).
 */
class ImageSharer(private val context: Context) {
    private var mode = MODE_SHARE

    /** Tell the user where the image was saved. */
    var notifyOnSave = false

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun share(name: String, bitmap: Bitmap) {
        val dir = File(context.cacheDir, "images").apply { mkdirs() }
        // Each run of characters that is not a letter, digit, dot, underscore or hyphen becomes
        // one underscore, so "a b/c" is saved as "a_b_c.png". Saving under the same name
        // overwrites the earlier file.
        val file = File(dir, name.replace(Regex("[^\\p{L}\\p{N}._-]+"), "_") + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (notifyOnSave) Toast.makeText(context, file.name, Toast.LENGTH_SHORT).show()
        if (mode != MODE_SHARE) return

        val uri: Uri = try {
            FileProvider.getUriForFile(context, AUTHORITY, file)
        } catch (e: Exception) {
            // If the FileProvider does not cover the file, a plain file uri is used instead.
            Uri.fromFile(file)
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, name)
            // Lets the receiving app read the content uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK is added because context may not be an Activity.
        context.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        const val MODE_SAVE = 0
        const val MODE_SHARE = 1
        const val AUTHORITY = "com.ems.masaajidalkuwait.fileprovider"
    }
}

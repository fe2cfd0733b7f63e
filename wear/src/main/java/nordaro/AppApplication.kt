package nordaro

import android.app.Application
import java.util.Calendar

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Reading instance before this line throws UninitializedPropertyAccessException.
        instance = this
    }

    companion object {

        lateinit var instance: AppApplication

        /**
         * A new Calendar on every read, so callers may change the one they get.
         * Set from System.currentTimeMillis(), the clock a Robolectric test drives.
         */
        val nowCal: Calendar
            get() = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
    }
}

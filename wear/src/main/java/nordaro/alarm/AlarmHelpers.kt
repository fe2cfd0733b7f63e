package nordaro.alarm

import android.content.ComponentName
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester
import nordaro.AppApplication
import nordaro.complicationdata.CustomComplicationDataSourceServiceV4

object AlarmHelpers {

    /**
     * Asks the system to refresh every complication this app serves (the app has no tile).
     */
    fun updateTilesAndComplicationData() {

        // Covers every active instance of CustomComplicationDataSourceServiceV4; no instance id is
        // passed.
        ComplicationDataSourceUpdateRequester.create(
            AppApplication.instance,
            ComponentName(AppApplication.instance, CustomComplicationDataSourceServiceV4::class.java)
        ).requestUpdateAll()
    }
}

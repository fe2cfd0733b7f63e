/*
 * Builds a new list of the four default circle settings on every call, so changing one list does
 * not affect later calls. Each entry has a localized title from the context, starts enabled, and
 * has a type index from 1 to 4 that matches the preview branches in CircleSettingsAdapter. Each is
 * also paired with a fragment layout resource.
 */
package app.circle

import android.content.Context
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.model.keep.CircleSettings

fun defaultCircleSettings(context: Context): ArrayList<CircleSettings> {
    val result = arrayListOf<CircleSettings>()
    result.add(
        CircleSettings(
            context.getString(R.string.default_adan_clock), true,
            1, R.layout.fragment_circle_default
        )
    )
    result.add(
        CircleSettings(
            context.getString(R.string.standard_time), true,
            2, R.layout.fragment_circle_standard_time
        )
    )
    result.add(
        CircleSettings(
            context.getString(R.string.salah_time_andremaining_time),
            true, 3, R.layout.fragment_circle_salah_and_remaining_time
        )
    )
    result.add(
        CircleSettings(
            context.getString(R.string.remaining_time_for_salah),
            true, 4, R.layout.fragment_circle_remaining_time_for_salah
        )
    )
    return result
}

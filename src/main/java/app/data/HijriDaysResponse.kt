/*
 * Holds the hijri-dates reply: a status string and a list of ArabicDatesItem entries, both left
 * null when the JSON omits them.
 */
package app.data

import com.google.gson.annotations.SerializedName

data class HijriDaysResponse(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("arabic_dates")
    val arabicDates: List<ArabicDatesItem>? = null
) {
    override fun toString(): String {
        return "ResponseHijriDays(status=$status, arabicDates=$arabicDates)"
    }
}

/*
 * Gson model pairing an Arabic date string with its status; both default to null.
 */
package app.data

import com.google.gson.annotations.SerializedName

data class ArabicDatesItem(

	@field:SerializedName("arabic_date")
	val arabicDate: String? = null,

	@field:SerializedName("arabic_date_status")
	val arabicDateStatus: String? = null
)

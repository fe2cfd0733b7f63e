package app.data

/**
 * Both fields are nullable and default to null, so a missing key leaves that field null.
 */
data class ArabicDatesItem(

	@field:m6.c_2("arabic_date")
	val arabicDate: String? = null,

	@field:m6.c_2("arabic_date_status")
	val arabicDateStatus: String? = null
)

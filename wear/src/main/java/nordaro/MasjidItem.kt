package nordaro

/**
 * A masjid from the server; timing, isFixed and fixedTiming hold fajr, dhuhr, asr, maghrib, isha.
 */
class MasjidItem(
    val masjidName: String,
    val area: String,
    val timing: List<String>,
    val isFixed: List<String>,
    val fixedTiming: List<String>
) {

    /**
     * Both display fields start null and are only set from outside this class.
     */
    var displayIqamaTimeStamp: Long? = null

    var displayMinuteText: CharSequence? = null
}

/*
 * Keeps the home-screen order and the on/off flags in Pref as comma-joined strings under
 * "screen_list" and "screen_list_on". When nothing is stored, it falls back to the five default
 * class names and to five true flags.
 */
package nordaro.ui_screenRearrangeScreen

import nordaro.Pref
import nordaro.ui_homeScreens.Page1Fragment
import nordaro.ui_homeScreens.Page2Fragment
import nordaro.ui_homeScreens.Page3MasjidListFragment
import nordaro.ui_homeScreens.Page4Fragment
import nordaro.ui_homeScreens.Page5Fragment

object ScreenOrderHelper {
    var listDisplay= arrayListOf("1st Screen","2nd Screen","3rd Screen","4th Screen","5th Screen")
    var listDisplayHeading = arrayListOf("1","2","3","4","5")
    const val screenCount = 5


    fun getScreenOrderList(): List<String> {
        val data = Pref.getString("screen_list")
        // A null or blank stored value gives the default order; otherwise the stored names come
        // back as they were saved.
        return if (data.isNullOrBlank())
            getScreenOrderListDefault()
        else data.split(",")
    }
    fun getScreenOrderListDefault(): List<String> {



        return listOf(
            Page1Fragment::class.java.canonicalName,
            Page2Fragment::class.java.canonicalName,
            Page3MasjidListFragment::class.java.canonicalName,
            Page4Fragment::class.java.canonicalName,
            Page5Fragment::class.java.canonicalName
        )


    }

    /**
     * Throws when fewer than screenCount names are given; a longer list is saved without any
     * check.
     */
    fun setScreenOrderList(list: List<String>) {
        if (list.size < ScreenOrderHelper.screenCount)
            throw RuntimeException("list.size< screenCount")
        Pref.putString("screen_list", list.joinToString(","))

    }

    fun setScreenOn(apply: List<Boolean>) {
        Pref.putString("screen_list_on", apply.joinToString(","))
    }

    /**
     * Each stored entry becomes true only if it reads "true", ignoring case, and any other text
     * becomes false.
     */
    fun getScreenOrderIsOn(): List<Boolean> {
        val data = Pref.getString("screen_list_on")
        return if (data.isNullOrBlank())
            listOf(true,true,true,true,true)
        else data.split(",").map { it.toBoolean() }
    }
}

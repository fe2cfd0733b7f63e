package app.resources

import com.ems.masaajidalkuwait.R

/** Styleable attribute lists under the names the views read them by. */
object ResourceIds {
    /** OutlineTextView: outlineColor, outlineWidth. */
    @JvmField
    val attrIdList090: IntArray = R.styleable.OutlineTextView
}

package app.data

import android.view.View
import com.google.gson.annotations.SerializedName

/**
 * One filter of the search form (`get_filter_options` → `filter_options`): its request key
 * (slug), kind (type) and choices. view is the form view FilterFragment built for it.
 */
class FilterCategory(
    @SerializedName("name") val name: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("values") val values: List<Value?>? = null
) {
    /** A choice, possibly with choices of its own (type 3). */
    class Value(
        @SerializedName("id") val id: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("values") val values: List<Value?>? = null
    )

    /**
     * Transient makes Gson skip it, so it is null on any freshly parsed filter.
     */
    @Transient
    var view: View? = null

    /**
     * The types are strings as the JSON sends them, so compare type with these, not with numbers.
     */
    companion object {
        /** Pick several (MultiSelectionView). */
        const val typeMultiSelection = "1"

        /** On/off (CheckFilterView). */
        const val typeCheck = "2"

        /** Pick one, then one of its choices (FilterSelectionView). */
        const val typeSelection = "3"
    }
}

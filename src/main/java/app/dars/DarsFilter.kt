/*
 * Carries the lesson search choices between screens as a Parcelable. Gson fills the three lists
 * from the JSON fields. writeToParcel writes them in a fixed order, and the Parcel constructor
 * reads them back in that same order through each choice class's CREATOR. Every choice writes id
 * then name, and its CREATOR reads the two strings back in that order, so changing either side
 * swaps the fields.
 */
package app.dars

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The lesson search choices (`get_dars_filter`): categories, week days (ids 1..7 = Sunday..
 * Saturday) and prayer times (ids 1..5 = after fajr..after isha). Passed to DuroosSearchActivity
 * as a Parcelable.
 */
class DarsFilter(
    @SerializedName("categories") val categories: List<Category?>? = null,
    @SerializedName("days") val days: List<Day?>? = null,
    @SerializedName("prayer_times") val prayerTimes: List<PrayerTime?>? = null
) : Parcelable {

    /**
     * Reads the lists in the order writeToParcel wrote them: categories, days, prayer times. A
     * null list written by writeTypedList comes back as null from createTypedArrayList, and a null
     * element comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Category),
        parcel.createTypedArrayList(Day),
        parcel.createTypedArrayList(PrayerTime)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(categories)
        parcel.writeTypedList(days)
        parcel.writeTypedList(prayerTimes)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field the Parcel framework
     * looks up. createTypedArrayList(Category) and the others pass each subclass's companion in
     * the same way.
     */
    companion object CREATOR : Parcelable.Creator<DarsFilter> {
        override fun createFromParcel(parcel: Parcel) = DarsFilter(parcel)
        override fun newArray(size: Int): Array<DarsFilter?> = arrayOfNulls(size)
    }
}

/** An (id, name) choice of the lesson search; "" ids mean "all". */
abstract class DarsChoice(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null
) : Parcelable {
    /**
     * id is written before name. Every subclass CREATOR reads two strings in that order, so the
     * two must keep the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    /**
     * Returns the name, or an empty string instead of "null" when the name is missing, so text
     * built from a choice shows its name.
     */
    override fun toString(): String = name ?: ""
}

/**
 * The three choice kinds differ only in their CREATOR, so each list in DarsFilter reads back as
 * its own type.
 */
class Category(id: String? = null, name: String? = null) : DarsChoice(id, name) {
    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel) = Category(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
    }
}

class Day(id: String? = null, name: String? = null) : DarsChoice(id, name) {
    companion object CREATOR : Parcelable.Creator<Day> {
        override fun createFromParcel(parcel: Parcel) = Day(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Day?> = arrayOfNulls(size)
    }
}

class PrayerTime(id: String? = null, name: String? = null) : DarsChoice(id, name) {
    companion object CREATOR : Parcelable.Creator<PrayerTime> {
        override fun createFromParcel(parcel: Parcel) = PrayerTime(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<PrayerTime?> = arrayOfNulls(size)
    }
}

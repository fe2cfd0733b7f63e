/*
 * Describes a single lesson record as read by Gson from JSON, including a nested list of DuroosDay
 * entries for its scheduled days. It also implements Parcelable so it can move between Android
 * components. The secondary constructor and writeToParcel must stay in matching order, with the
 * days list carried as a typed list between the name and daysName strings.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Dars(

	@field:SerializedName("date")
	val date: String? = null,

	@field:SerializedName("date_type")
	val dateType: String? = null,

	@field:SerializedName("teacher_name")
	val teacherName: String? = null,

	@field:SerializedName("time_type")
	val timeType: String? = null,

	@field:SerializedName("category_name")
	val categoryName: String? = null,

	@field:SerializedName("female_availability")
	val femaleAvailability: String? = null,

	@field:SerializedName("teacher_id")
	val teacherId: String? = null,

	@field:SerializedName("prayer_time")
	val prayerTime: String? = null,

	@field:SerializedName("description")
	val description: String? = null,

	@field:SerializedName("book_id")
	val bookId: String? = null,

	@field:SerializedName("masjid_name")
	val masjidName: String? = null,

	@field:SerializedName("book_name")
	val bookName: String? = null,

	@field:SerializedName("masjid_id")
	val masjidId: String? = null,

	@field:SerializedName("duroos_id")
	val duroosId: String? = null,

	@field:SerializedName("category_id")
	val categoryId: String? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("days")
	val days: List<DuroosDay>? = null,

	@field:SerializedName("days_name")
	val daysName: String? = null,

	@field:SerializedName("location")
	val location: String? = null,

	@field:SerializedName("time")
	val time: String? = null,

	@field:SerializedName("prayer_time_name")
	val prayerTimeName: String? = null,

	@field:SerializedName("status")
	val status: String? = null
) : Parcelable {
	// Rebuilds the object from the twenty-two values writeToParcel wrote, consuming them in the
	// same sequence. Adding, removing or reordering a property needs the same change in both
	// places, or every later value lands in the wrong field.
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.createTypedArrayList(DuroosDay),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	) {
	}

	// Writes every property in declaration order, which is also the order the parcel constructor
	// reads them: sixteen strings, the days list, then five more strings.
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(date)
		parcel.writeString(dateType)
		parcel.writeString(teacherName)
		parcel.writeString(timeType)
		parcel.writeString(categoryName)
		parcel.writeString(femaleAvailability)
		parcel.writeString(teacherId)
		parcel.writeString(prayerTime)
		parcel.writeString(description)
		parcel.writeString(bookId)
		parcel.writeString(masjidName)
		parcel.writeString(bookName)
		parcel.writeString(masjidId)
		parcel.writeString(duroosId)
		parcel.writeString(categoryId)
		parcel.writeString(name)
		// writeTypedList writes each DuroosDay through its own writeToParcel. The constructor
		// reads them back with createTypedArrayList using DuroosDay's creator. A null list is
		// written as a marker, so it reads back as null.
		parcel.writeTypedList(days)
		parcel.writeString(daysName)
		parcel.writeString(location)
		parcel.writeString(time)
		parcel.writeString(prayerTimeName)
		parcel.writeString(status)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Dars> {
		override fun createFromParcel(parcel: Parcel): Dars {
			return Dars(parcel)
		}

		override fun newArray(size: Int): Array<Dars?> {
			return arrayOfNulls(size)
		}
	}
}

/*
 * One scheduled day of a lesson: the day, its time and the lesson id it belongs to. It is read by
 * Gson and parcelled as three strings in declaration order, so Dars can nest a list of them inside
 * its own parcel.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DuroosDay(

	@field:SerializedName("day")
	val day: String? = null,

	@field:SerializedName("time")
	val time: String? = null,

	@field:SerializedName("duroos_id")
	val duroosId: String? = null
) : Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(day)
		parcel.writeString(time)
		parcel.writeString(duroosId)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<DuroosDay> {
		override fun createFromParcel(parcel: Parcel): DuroosDay {
			return DuroosDay(parcel)
		}

		override fun newArray(size: Int): Array<DuroosDay?> {
			return arrayOfNulls(size)
		}
	}
}

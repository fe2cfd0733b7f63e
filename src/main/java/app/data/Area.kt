/*
 * Holds a place's bilingual names, country, coordinates and offset, filled by Gson from JSON and
 * passed between Android components as a Parcelable. Writing and reading go field by field in one
 * fixed order.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Area(

	@field:SerializedName("countryEn")
	val countryEn: String? = null,

	@field:SerializedName("nameAr")
	val nameAr: String? = null,

	@field:SerializedName("offset")
	val offset: Int? = null,

	@field:SerializedName("latitude")
	val latitude: Double? = null,

	@field:SerializedName("countryAr")
	val countryAr: String? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("nameEn")
	val nameEn: String? = null,

	@field:SerializedName("longitude")
	val longitude: Double? = null
) : Parcelable {
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. The numeric fields go
	 * through readValue, so a null written by writeValue comes back as null rather than zero.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.readValue(Double::class.java.classLoader) as? Double,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readValue(Double::class.java.classLoader) as? Double
	) {
	}

	/**
	 * writeValue tags each number with its type, which lets a null offset, latitude or longitude
	 * survive the round trip.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(countryEn)
		parcel.writeString(nameAr)
		parcel.writeValue(offset)
		parcel.writeValue(latitude)
		parcel.writeString(countryAr)
		parcel.writeString(id)
		parcel.writeString(nameEn)
		parcel.writeValue(longitude)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Area> {
		override fun createFromParcel(parcel: Parcel): Area {
			return Area(parcel)
		}

		override fun newArray(size: Int): Array<Area?> {
			return arrayOfNulls(size)
		}
	}
}

/*
 * Holds an item's image, name, description, id and status texts. Gson fills them through the field
 * annotations, while the private setters leave outside code only able to read. The item is
 * parcelled as seven strings in a fixed order.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Response() : Parcelable {

	/**
	 * The key in each SerializedName annotation is the name the field is read from and written to, so
	 * renaming the Kotlin property leaves the mapping unchanged.
	 */
	@SerializedName("image")
	var image: String? = null
		private set

	@SerializedName("name")
	var name: String? = null
		private set

	/**
	 * description and id have no public accessor, so outside the class they surface only through
	 * toString and the parcel.
	 */
	@SerializedName("description")
	private var description: String? = null

	@SerializedName("id")
	private var id: String? = null

	@SerializedName("status")
	var status: String? = null
		private set

	@SerializedName("desc_status")
	var descStatus: String? = null
		private set

	@SerializedName("desc_arabic")
	var descArabic: String? = null
		private set

	/**
	 * Only image, name, description and id are printed; status, descStatus and descArabic are left
	 * out.
	 */
	override fun toString(): String {
		return "Response{" + 
			"image = '" + image + '\'' + 
			",name = '" + name + '\'' + 
			",description = '" + description + '\'' + 
			",id = '" + id + '\'' + 
			"}"
	}

	/**
	 * Assigns the seven strings in the same order writeToParcel writes them. The private setters
	 * still allow this because the constructor is inside the class.
	 */
	constructor(parcel: Parcel) : this() {
		image = parcel.readString()
		name = parcel.readString()
		description = parcel.readString()
		id = parcel.readString()
		status = parcel.readString()
		descStatus = parcel.readString()
		descArabic = parcel.readString()
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(image)
		parcel.writeString(name)
		parcel.writeString(description)
		parcel.writeString(id)
		parcel.writeString(status)
		parcel.writeString(descStatus)
		parcel.writeString(descArabic)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Response> {
		override fun createFromParcel(parcel: Parcel): Response {
			return Response(parcel)
		}

		override fun newArray(size: Int): Array<Response?> {
			return arrayOfNulls(size)
		}
	}
}

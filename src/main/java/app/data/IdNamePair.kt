/*
 * Pairs a nullable id string with a name, read from JSON by Gson and passed between Android
 * components as a Parcelable. The parcel constructor reads the two strings in the same order that
 * writeToParcel writes them, so changing one order without the other swaps id and name.
 */
package app.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * String id, its name or description pair generic class.
 */
 class IdNamePair(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdNamePair) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    /**
     * A null id or name contributes 0, matching equals, which treats two nulls as equal.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Val2(id=$id, name=$name)"
    }


    /**
     * Android uses this to rebuild instances from a parcel and to allocate arrays, which start
     * filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<IdNamePair> {
        override fun createFromParcel(parcel: Parcel): IdNamePair {
            return IdNamePair(parcel)
        }

        override fun newArray(size: Int): Array<IdNamePair?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds one version-check response that Gson builds from snake_case JSON keys. Every field is
 * nullable and defaults to null, so a missing key leaves null. Two derived properties read the raw
 * strings: one tests the update type, the other parses the version and compares it with a fixed
 * threshold. Equality, hashing and the text form cover all seven fields.
 */
package app.data

import com.google.gson.annotations.SerializedName

/**
 * POJO class for Version API request response.
 */
 class AppVersion(
    @SerializedName("update_comment") val updateComment: String? = null,
    @SerializedName("update_type") private var updateType: String? = null,
    @SerializedName("date_modified") private val dateModified: String? = null,
    @SerializedName("update_url") val updateUrl: String? = null,
    @SerializedName("version_id") private val versionId: String? = null,
    @SerializedName("device") private val device: String? = null,
    @SerializedName("version") private var version: String? = null
) {

    /**
     * True only for the exact string "1"; null, "01" or " 1" all give false.
     */
    val isUpdateTypeOne: Boolean
        get() = updateType == "1"

    val isVersionOverThreshold: Boolean
        get() {

            // A null version or non-numeric text counts as 0, so it is never over the threshold.
            // For example, "1010" gives true, while "1009" and "abc" give false.
            var versionCode = 0
            if (version != null) {
                versionCode = version!!.toIntOrNull() ?: 0
            }

            return versionCode > 1009
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersion) return false

        if (updateComment != other.updateComment) return false
        if (updateType != other.updateType) return false
        if (dateModified != other.dateModified) return false
        if (updateUrl != other.updateUrl) return false
        if (versionId != other.versionId) return false
        if (device != other.device) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Combines the same fields as equals, in the same order, with null counting as 0, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = updateComment?.hashCode() ?: 0
        result = 31 * result + (updateType?.hashCode() ?: 0)
        result = 31 * result + (dateModified?.hashCode() ?: 0)
        result = 31 * result + (updateUrl?.hashCode() ?: 0)
        result = 31 * result + (versionId?.hashCode() ?: 0)
        result = 31 * result + (device?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Version(updateComment=$updateComment, updateType=$updateType, dateModified=$dateModified, updateUrl=$updateUrl, versionId=$versionId, device=$device, version=$version)"
    }
}

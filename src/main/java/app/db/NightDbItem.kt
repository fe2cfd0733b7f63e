/*
 * Holds one night-table row: mid_night and third_night time strings plus month, day and id. Its
 * toString lists every field.
 */
package app.db

class NightDbItem(
    var mid_night: String,
    var third_night: String,
    var month: Int,
    var day: Int,
    var id: Int
) {
    override fun toString(): String {
        return "NightDbItem{" +
                "id=" + id +
                ", month=" + month +
                ", day=" + day +
                ", mid_night='" + mid_night + '\'' +
                ", third_night='" + third_night + '\'' +
                '}'
    }
}

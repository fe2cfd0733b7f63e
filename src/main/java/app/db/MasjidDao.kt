/*
 * Declares masjid row storage: blocking reads and inserts, plus suspend calls that fetch all rows
 * or replace them all.
 */
package app.db

interface MasjidDao {
    fun getAll(): List<MasjidDbItem>

    fun insert(item: MasjidDbItem)

    fun insertAll(items: List<MasjidDbItem>)

    suspend fun fetchAll(): List<MasjidDbItem>

    suspend fun replaceAll(items: List<MasjidDbItem>)

    suspend fun fetchAllCached(): List<MasjidDbItem>
}

/*
 * Declares storage operations for CountryEntry rows: read all, insert one, update one, delete all.
 */
package app.db

interface CountryDao {
    fun getAll(): List<CountryEntry>

    fun insert(entry: CountryEntry)

    fun deleteAll()

    fun update(entry: CountryEntry)
}

/*
 * Declares storage operations for MarkazEntry rows: list all, fetch by id, insert, update.
 */
package app.db

import app.data.MarkazEntry

interface MasjidResponseDao {
    fun getAll(): List<MarkazEntry>

    fun getById(id: Int): MarkazEntry

    fun insert(item: MarkazEntry)

    fun update(item: MarkazEntry)
}

/*
 * Calls three DAOs directly against the app's databases. For favourites in AppDatabase, the test
 * expects that inserting an existing row removes it. For the prepopulated cache, getAll lists only
 * rows with status "1", while fetchAll returns every row. For the markaz alarm DAO, rows are read
 * by id, and update removes the row.
 */
package com.ems.masaajidalkuwait.databse

import app.data.Masjid
import app.data.MarkazEntry
import app.db.CountryEntry
import app.db.MasjidDbItem
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabasesTest {

    private val context get() = AppApplication.instance

    @Test
    fun favouritesAreAddedListedAndRemoved() {
        val dao = AppDatabase.getDatabase(context).masjidDao
        dao.update(CountryEntry("7", Masjid(masjidName = "Al Rashed", masaajidId = "7")))
        dao.update(CountryEntry("9", Masjid(masjidName = "Al Nour", masaajidId = "9")))

        val saved = dao.getAll().associateBy { it.name }
        assertEquals(setOf("7", "9"), saved.keys)
        // parseCountryData turns the stored entry back into its Masjid, so the name set at save
        // time must come back.
        assertEquals("Al Rashed", saved.getValue("7").parseCountryData()?.masjidName)

        // the heart and the swipe remove a favourite through insert
        dao.insert(saved.getValue("7"))
        assertEquals(listOf("9"), dao.getAll().map { it.name })
    }

    @Test
    fun masjidCacheListsOnlyActiveMasjids() {
        val dao = AppDatabasePrePopulated.getDatabase(context).prePopulatedDao
        val items = listOf(item(1, "1", "Old"), item(2, "0", "Closed"))
        dao.insertAll(items)
        runBlocking { dao.replaceAll(listOf(item(1, "1", "New"), item(3, "1", "Third"))) }

        assertEquals(listOf("New", "Third"), dao.getAll().map { it.masaajidName })
        // Three rows: 1 and 3 from replaceAll plus the inactive row 2, so replaceAll keeps rows it
        // is not given.
        assertEquals(3, runBlocking { dao.fetchAll() }.size)

        dao.insert(item(3, "1", "Third"))
        // Inserting row 3 again removes it, and row 2 is inactive, so only id 1 stays listed.
        assertEquals(listOf(1), dao.getAll().map { it.masaajidId_INT })
    }

    @Test
    fun markazReminderIsSavedReadByIdAndRemoved() {
        val dao = AppDatabaseMarkazAlarm.getDatabase(context).alarmDao
        dao.insert(MarkazEntry(12, title = "Tafseer", remindAtSelected = 15, remindAtSaved = 15,
            isReminderSet = true, alarmTimeInMillis = 1_700_000_000_000))

        val saved = dao.getById(12)
        assertEquals("Tafseer", saved.title)
        assertEquals(15, saved.remindAtSaved)
        assertTrue(saved.isReminderSet)
        assertEquals(1_700_000_000_000, saved.alarmTimeInMillis)

        // For this DAO, update of a saved reminder deletes it, so getById then gives null.
        dao.update(saved)
        assertNull(dao.getById(12))
        assertTrue(dao.getAll().isEmpty())
    }

    /**
     * The JSON uses the server's field names; status "1" marks an active masjid and "0" an
     * inactive one.
     */
    private fun item(id: Int, status: String, name: String): MasjidDbItem = Gson().fromJson(
        """{"masaajid_id":$id,"status":"$status","masaajid_name":"$name"}""", MasjidDbItem::class.java)
}

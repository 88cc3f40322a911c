/*
 * Runs the sync settings against a local Python server process that is started before each test
 * and destroyed after it. Port 0 lets the OS pick a free port, and the server's first output line
 * reports its URL. The main test follows a fixed order: save the URL, connect with a wrong and
 * then a right admin secret, test the connection, sync, replace the key with an invalid one, and
 * finally sync a fresh in-memory database using the valid key obtained earlier.
 */
package com.fenmevex.farmmanager

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.Feed
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.sync.SyncRepository
import com.fenmevex.farmmanager.data.sync.SyncResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Sync against the stand-in server of stubs/sync_server.py, started on a free local port. */
@RunWith(AndroidJUnit4::class)
class SyncTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private lateinit var server: Process
    private lateinit var url: String
    private val repo get() = SettingsRepository(ApplicationProvider.getApplicationContext())

    @Before
    fun startServer() {
        server = ProcessBuilder("python3", "stubs/sync_server.py", "--port", "0", "--admin-secret", "s3cret").start()
        // readLine blocks until the server prints its first line, so the test never proceeds
        // before the server is listening. The URL is the text after "listening on ".
        url = server.inputStream.bufferedReader().readLine().substringAfter("listening on ")
    }

    @After
    fun stopServer() = server.destroy()

    private fun scrollClick(text: String) {
        rule.waitForText(text)
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /**
     * Fills the farm slug and admin secret fields, then presses Connect, which requests an API key
     * from the server.
     */
    private fun connect(secret: String) {
        rule.fillDialog("Farm slug" to "green-acres", "Admin secret" to secret)
        scrollClick("Connect")
    }

    @Test
    fun blankUrlIsAnErrorNotACrash() {
        rule.openDrawerItem("Settings")
        connect("s3cret")
        rule.waitForText("scheme", substring = true)
        assertEquals("", runBlocking { repo.apiToken.first() })
    }

    @Test
    fun connectTestAndSyncNow_thenAnEmptyDatabasePullsTheRows() {
        runBlocking {
            db.taskDao().insert(Task(title = "Fix fence"))
            db.animalDao().insert(Animal(name = "Bella", type = "Cow"))
            db.equipmentDao().insert(Equipment(name = "Tractor"))
            db.feedDao().insert(Feed(name = "Hay", quantity = "40", unit = "bales"))
        }
        rule.openDrawerItem("Settings")
        // The URL is typed with surrounding spaces, and the stored value must equal the trimmed
        // URL.
        rule.type("Server URL", " $url ")
        scrollClick("Save URL")
        rule.waitUntil(5_000) { runBlocking { repo.serverUrl.first() } == url }

        connect("wrong")
        // A wrong secret shows the server's 403 message and leaves the token empty.
        rule.waitForText("HTTP 403: Invalid admin secret")
        assertEquals("", runBlocking { repo.apiToken.first() })
        connect("s3cret")
        rule.waitForText("Connected: API key stored")
        // The valid key is kept for the second database's sync at the end.
        val key = runBlocking { repo.apiToken.first() }
        assertTrue(key.isNotBlank())

        scrollClick("Test connection")
        rule.waitForText("Connected successfully")
        scrollClick("Sync now")
        // The four seeded rows, one per table, are uploaded, and the same four come back down.
        rule.waitForText("Uploaded 4 records, downloaded 4 records")

        scrollClick("Enter key manually")
        rule.type("API key", "made-up")
        scrollClick("Save key")
        rule.waitUntil(5_000) { runBlocking { repo.apiToken.first() } == "made-up" }
        scrollClick("Test connection")
        // Saving a made-up key replaces the stored one, and the server rejects it with HTTP 401.
        rule.waitForText("HTTP 401", substring = true)

        // A new empty in-memory database synced with the earlier valid key uploads nothing and
        // downloads the four rows already on the server.
        val second = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        val result = runBlocking { SyncRepository(second, url, key).sync() }
        assertEquals(SyncResult.Success("Uploaded 0 records, downloaded 4 records"), result)
        assertEquals(listOf("Bella"), runBlocking { second.animalDao().getAllAsList() }.map { it.name })
        assertEquals(listOf("Hay"), runBlocking { second.feedDao().getAllAsList() }.map { it.name })
        // Closes the extra database, since the test opened it itself.
        second.close()
    }
}

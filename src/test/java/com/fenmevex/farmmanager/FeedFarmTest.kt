/*
 * Covers the feed inventory screen and the farm details form in Settings. Feed results are checked
 * through stored rows, and farm details through SettingsRepository flows as well as where they
 * appear on the dashboard and in the drawer header. Feed is added out of alphabetical order, to
 * prove that both the stored list and the shown list are sorted by name.
 */
package com.fenmevex.farmmanager

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FeedFarmTest {
    /**
     * Order 0 makes this the outer rule, set up before the activity rule below launches
     * MainActivity.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun addFeed(name: String, quantity: String) {
        rule.clickDescription("Add feed")
        rule.fillDialog("Name" to name, "Quantity" to quantity, "Unit" to "bales")
        rule.click("Save")
    }

    @Test
    fun feedAddedSortedEditedDeleted_blankNameAddsNothing() {
        rule.openDrawerItem("Feed")
        addFeed("Silage", "12")
        addFeed("Hay", "40")
        rule.waitForText("Silage")
        // Reads the feed flow once with first(). Hay comes before Silage even though Silage was
        // added first.
        val names = runBlocking { db.feedDao().getAll().first() }.map { it.name }
        assertEquals(listOf("Hay", "Silage"), names)
        assertTrue(rule.shownTexts().indexOf("Hay") < rule.shownTexts().indexOf("Silage"))

        // A whitespace-only name must be rejected: the dialog stays open and no third row is
        // stored.
        addFeed("  ", "5")
        assertTrue("Add Feed" in rule.shownTexts())
        rule.click("Cancel")
        assertEquals(2, runBlocking { db.feedDao().getAllAsList() }.size)

        // Clicking a feed row opens its edit dialog. The new quantity then shows joined with the
        // unit.
        rule.click("Hay")
        rule.type("Quantity", "35")
        rule.click("Save")
        rule.waitForText("35 bales")
        // The delete takes effect with no confirm step: the row disappears, and only Silage stays
        // stored.
        rule.clickDescription("Delete Hay")
        rule.waitForNoText("35 bales")
        assertEquals(listOf("Silage"), runBlocking { db.feedDao().getAllAsList() }.map { it.name })
    }

    @Test
    fun farmDetailsSavedShowInDrawerHeaderAndDashboardTitle() {
        rule.openDrawerItem("Settings")
        rule.waitForText("Farmer name")
        rule.fillDialog("Farmer name" to "Ann Smith", "Farm name" to "Green Acres", "Farm address" to "1 Lane", "Farm phone" to "555-0100")
        // The save button sits below the visible area, so it is scrolled into view before the
        // click.
        rule.onNodeWithText("Save farm details").performScrollTo().performClick()
        val repo = SettingsRepository(ApplicationProvider.getApplicationContext())
        // Settings are written asynchronously. Polling on the phone field comes before the other
        // three fields are read in one go.
        rule.waitUntil(5_000) { runBlocking { repo.farmPhone.first() } == "555-0100" }
        assertEquals(listOf("Ann Smith", "Green Acres", "1 Lane"),
            runBlocking { listOf(repo.farmerName.first(), repo.farmName.first(), repo.farmAddress.first()) })
        rule.openDrawerItem("Dashboard")
        rule.waitForText("Water Timer")
        // The farm name shows on the dashboard, and the drawer header shows both the farm and
        // farmer names.
        assertTrue("Green Acres" in rule.shownTexts())
        rule.openDrawer()
        assertTrue(rule.shownTexts().containsAll(listOf("Green Acres", "Ann Smith")))
    }
}

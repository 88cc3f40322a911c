/*
 * Drives the Settings screen and the drawer's report and export entries. Results are checked
 * through SettingsRepository flows, the chooser intents the app starts and the files it writes to
 * the cache. The reminder and alert switches are found by their position among toggleable nodes,
 * so reordering those switches changes which setting each test flips. Each email action is checked
 * twice: blank text must start nothing, and typed text must reach the chooser's EXTRA_TEXT.
 */
package com.fenmevex.farmmanager

import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.data.Task
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every use builds a new SettingsRepository and reads the current stored values.
     */
    private val repo get() = SettingsRepository(ApplicationProvider.getApplicationContext())

    private fun openSettings() {
        rule.openDrawerItem("Settings")
        rule.waitForText("Choose your dashboard layout:")
    }

    private fun scrollClick(text: String) {
        rule.waitForText(text)
        // Options can lie below the visible area, so each is scrolled into view. onNodeWithText
        // fails if the text matches more than one node.
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun dashboardStyleSwitchesBetweenLauncherAndOverview() {
        openSettings()
        scrollClick("Launcher")
        rule.openDrawerItem("Dashboard")
        // The launcher layout shows a Field Work entry. After switching to Overview, the dashboard
        // shows the Water Timer instead and Field Work is gone.
        rule.waitForText("Field Work")
        // The launcher layout offers Settings as an action found by its content description.
        rule.clickDescription("Settings")
        scrollClick("Overview")
        rule.openDrawerItem("Dashboard")
        rule.waitForText("Water Timer")
        assertFalse("Field Work" in rule.shownTexts())
    }

    @Test
    fun remindersPickerStoresHoursAndHidesWhenOff_overdueAlertsStored() {
        openSettings()
        // Tapping the current choice opens the picker. Picking "4 hours before" then stores 4 as
        // reminderHoursBefore.
        scrollClick("1 day before")
        scrollClick("4 hours before")
        rule.waitUntil(5_000) { runBlocking { repo.reminderHoursBefore.first() } == 4 }
        // The first toggleable node is the reminders switch. Turning it off hides the hours picker
        // and stores false.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        rule.waitForNoText("4 hours before")
        assertFalse(runBlocking { repo.taskRemindersEnabled.first() })
        // The second toggleable node is the overdue alerts switch. Its stored flag is polled until
        // it turns false.
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        rule.waitUntil(5_000) { !runBlocking { repo.overdueAlertsEnabled.first() } }
    }

    @Test
    fun featureRequestFromSettingsSendsTextAndVersion_blankSendsNothing() {
        openSettings()
        scrollClick("Request a Feature")
        rule.click("Send via Email")
        // With no text typed, Send starts no activity at all.
        assertNull(shadowOf(rule.activity).nextStartedActivity)
        rule.type("Your idea...", "Herd calendar")
        rule.click("Send via Email")
        val text = rule.lastChooser().getStringExtra(Intent.EXTRA_TEXT)!!
        // The sent text carries the typed idea followed by the app's version line.
        assertTrue(text.contains("Herd calendar") && text.contains("v0.6.1 (10)"))
    }

    @Test
    fun bugReportFromDrawerCarriesDeviceLines() {
        rule.openDrawerItem("Report a Bug")
        rule.click("Send via Email")
        assertNull(shadowOf(rule.activity).nextStartedActivity)
        rule.type("What went wrong...", "Timer froze")
        rule.click("Send via Email")
        val text = rule.lastChooser().getStringExtra(Intent.EXTRA_TEXT)!!
        // The bug report appends device and Android lines after the typed description.
        assertTrue(text.contains("Timer froze") && text.contains("-- Device: ") && text.contains("-- Android: "))
    }

    @Test
    fun exportAllFromSettingsAsCsvAndFromDrawerAsPdf() {
        runBlocking {
            // The comma in the title checks that the all-data export quotes the field.
            db.taskDao().insert(Task(title = "Fix fence, north", dueDate = "2026-01-02"))
            db.equipmentDao().insert(Equipment(id = 7, name = "Tractor"))
            db.equipmentFaultDao().insert(EquipmentFault(id = 3, equipmentId = 7, description = "Leak"))
            db.equipmentPartDao().insert(EquipmentPart(equipmentId = 7, faultId = 3, partName = "Hose"))
            repo.setFarmName("Green Acres")
        }
        openSettings()
        scrollClick("Export All Farm Data")
        rule.click("Export as CSV")
        val share = rule.lastChooser()
        assertEquals("text/csv", share.type)
        @Suppress("DEPRECATION")
        assertEquals("com.fenmevex.farmmanager.provider", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)
        // The Settings export writes "farm_export.csv". The drawer's PDF export below names its
        // file after the farm name, with spaces turned into underscores.
        val csv = File(rule.activity.cacheDir, "farm_export.csv").readText()
        // Sections appear even when empty, as livestock and feed do here. The title is quoted, and
        // the part is indented by two spaces under its fault.
        listOf("Farm: Green Acres", "=== TASKS ===", "\"Fix fence, north\"", "=== LIVESTOCK ===", "=== FEED INVENTORY ===",
            "=== EQUIPMENT ===", "Tractor", "Leak", "  Hose").forEach { assertTrue(it, csv.contains(it)) }

        rule.openDrawerItem("Export")
        rule.click("Export as PDF")
        assertEquals("application/pdf", rule.lastChooser().type)
        Loader.loadPDF(File(rule.activity.cacheDir, "Green_Acres_Export.pdf")).use { assertTrue(it.numberOfPages >= 1) }
    }
}

/*
 * Drives the equipment screens end to end through MainActivity under Robolectric, and checks each
 * outcome both on screen and in the stored rows. Each test builds its data in one of two ways:
 * through the add and edit dialogs, or by inserting rows directly before opening a machine's
 * detail screen. It then walks through faults, parts, maintenance schedules, exports and deletes
 * in a fixed order, because later steps depend on the rows and expanded cards that earlier steps
 * leave behind. The private helpers wrap the click, wait and dialog sequences that the tests
 * repeat.
 */
package com.fenmevex.farmmanager

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.MaintenanceSchedule
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The share intent of the chooser an export starts once its file is written. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1400dp") // a wider screen (w411dp) keeps dialogs from ever idling under Robolectric
class EquipmentTest {
    /**
     * Order 0 makes this the outer rule, so it is set up before the activity rule below launches
     * MainActivity and is torn down after that rule finishes.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Uses the same yyyy-MM-dd form the screens show, so assertions can match the date stamped on
     * faults created during a test. It also marks the boundary of the overdue count, since a
     * schedule due today is not counted.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /** Clicks the text on screen, not a same-named item of the closed drawer. */
    private fun clickShown(text: String) {
        rule.waitForText(text)
        // Drawer items can share their text with screen content, such as Export. Nodes of the
        // closed drawer have a right edge at or below zero, so keeping only nodes with a positive
        // right edge leaves the visible copy. Indexing [0] throws if no node matches.
        rule.onAllNodesWithText(text).filter(SemanticsMatcher("on screen") { it.boundsInWindow.right > 0 })[0].performClick()
        // Lets the UI settle after the click, so the caller's next lookup sees the recomposed
        // screen.
        rule.waitForIdle()
    }

    /**
     * Opens the add dialog, fills each label-value pair and saves. A blank name keeps the dialog
     * open, and the first test relies on that.
     */
    private fun addEquipment(vararg fields: Pair<String, String>) {
        rule.clickDescription("Add equipment")
        rule.fillDialog(*fields)
        rule.click("Save")
    }

    private fun openDetail(name: String) {
        rule.openDrawerItem("Equipment")
        rule.click(name)
        // Waiting for a heading of the detail screen confirms that navigation finished before the
        // caller clicks anything there.
        rule.waitForText("Scheduled Maintenance")
    }

    /**
     * Reads the parts rows directly and blocks until they arrive, so waitUntil and the assertions
     * can poll the stored ordered flag and the row count.
     */
    private fun parts() = runBlocking { db.equipmentPartDao().getAll() }

    @Test
    fun equipmentAddedAndEdited_needsRepairOnDashboardOpensDetail() {
        rule.openDrawerItem("Equipment")
        rule.waitForText("No equipment yet.")
        addEquipment("Name" to "Tractor", "Type" to "Utility", "Make" to "Deere", "Model" to "5075E")
        addEquipment("Name" to "Baler", "Make" to "Krone")
        rule.waitForText("Baler")
        // The Tractor subtitle joins type, make and model with " · ". Baler has only a make, so
        // its line is that make alone, and new equipment shows Working as its status.
        assertTrue(rule.shownTexts().containsAll(listOf("Tractor", "Utility · Deere · 5075E", "Krone", "Working")))
        // A whitespace-only name must be rejected: the dialog title stays shown, and the count
        // check below proves no third row was stored.
        addEquipment("Name" to "  ")
        assertTrue("Add Equipment" in rule.shownTexts())
        rule.click("Cancel")
        assertEquals(2, runBlocking { db.equipmentDao().getAllAsList() }.size)

        rule.clickDescription("Edit Baler")
        rule.click("Needs Repair")
        rule.click("Save")
        rule.waitForText("Needs Repair")
        rule.clickDescription("Edit Tractor")
        rule.type("Status", "In Shed")
        rule.click("Save")
        rule.waitForText("In Shed")
        // Sorting by name puts Baler before Tractor. The expected list therefore pairs the chip
        // status with Baler and the free-text status with Tractor.
        assertEquals(listOf("Needs Repair", "In Shed"), runBlocking { db.equipmentDao().getAllAsList() }.sortedBy { it.name }.map { it.status })
        rule.click("Tractor")
        // After opening Tractor, its type is shown joined with the free-text status instead of the
        // make and model.
        rule.waitForText("Utility · In Shed")

        rule.openDrawerItem("Dashboard")
        rule.waitForText("Needs Repair")
        // The dashboard lists machines needing repair, so Tractor with its custom status is
        // absent, while Baler appears there and opens its detail screen.
        assertFalse("Tractor" in rule.shownTexts())
        rule.click("Baler")
        rule.waitForText("Scheduled Maintenance")
        assertTrue(rule.shownTexts().containsAll(listOf("Krone", "Needs Repair", "Faults")))
    }

    @Test
    fun equipmentDetail_faultsPartsSchedulesAndExports() {
        // Seeds the machine directly, so the test starts on its detail screen without going
        // through the add dialog.
        runBlocking { db.equipmentDao().insert(Equipment(name = "Tractor", make = "Deere")) }
        openDetail("Tractor")
        rule.clickDescription("Add Fault")
        rule.type("Description", "Oil leak")
        rule.click("Save")
        // A new fault starts as Open and counts toward the active total.
        rule.waitForText("1 active")
        assertTrue("Open · $today" in rule.shownTexts())
        rule.click("Oil leak") // expands it
        rule.click("Add part")
        rule.fillDialog("Part name" to "Gasket", "Quantity" to "2")
        rule.click("Save")
        rule.waitForText("Gasket ×2")
        rule.click("Ordered")
        // The Ordered toggle is saved asynchronously, so the test polls the stored part instead of
        // asserting at once. single() also fails if the part was stored twice.
        rule.waitUntil(5_000) { parts().single().isOrdered }
        rule.clickDescription("Edit Oil leak")
        rule.type("Description", "Rear oil leak")
        rule.click("Save")
        rule.waitForText("Rear oil leak")
        rule.click("In Progress")
        rule.waitForText("In Progress · $today")
        // In Progress still counts as active; only Resolved drops the count, which the next step
        // checks.
        assertTrue("1 active" in rule.shownTexts())
        rule.click("Resolved")
        rule.waitForNoText("1 active")
        // Tap the title itself: the merged card node's centre lies on the status chips once expanded.
        rule.onAllNodesWithText("Rear oil leak", useUnmergedTree = true)[0].performClick()
        // Collapsing the card hides the parts listed under its fault.
        rule.waitForNoText("Gasket ×2")

        rule.clickDescription("Add schedule")
        rule.fillDialog("Task" to "Oil change", "Interval" to "Every 250 hours", "Next due (yyyy-MM-dd)" to "2000-01-01")
        rule.click("Save")
        // A next-due date in the past makes the schedule overdue. Moving it to a far-future date
        // below clears the banner.
        rule.waitForText("1 item(s) overdue")
        rule.clickDescription("Edit Oil change")
        rule.type("Next due (yyyy-MM-dd)", "2999-01-01")
        rule.click("Save")
        rule.waitForNoText("1 item(s) overdue")
        assertTrue("Every 250 hours · Next: 2999-01-01" in rule.shownTexts())

        clickShown("Export")
        rule.click("Export as CSV")
        @Suppress("DEPRECATION")
        val stream = rule.lastChooser().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream must be a content URI under the app's file provider authority, not a
        // raw file path.
        assertEquals("com.fenmevex.farmmanager.provider", stream.authority)
        // The export is written to the cache directory under the machine name, as "_record.csv"
        // here and "_Record.pdf" for the PDF below.
        val csv = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "Tractor_record.csv").readText()
        // Unset fields come out as empty cells. The fault row carries its Resolved status and
        // today's date, and the part row is indented by two spaces under its fault, with quantity
        // 2 and ordered shown as Yes.
        listOf("Tractor,,Deere,,,Working,", "Rear oil leak,Resolved,$today", "  Gasket,,2,Yes,", "Oil change,Every 250 hours,,2999-01-01,")
            .forEach { assertTrue(csv, it in csv) }
        clickShown("Export")
        rule.click("Export as PDF")
        assertEquals("application/pdf", rule.lastChooser().type)
        val pdf = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "Tractor_Record.pdf")
        // PDFBox must open the file as a valid PDF with at least one page; use closes the document
        // afterwards.
        Loader.loadPDF(pdf).use { assertTrue(it.numberOfPages >= 1) }

        rule.clickDescription("Delete Oil change")
        rule.click("Delete")
        rule.waitForNoText("Oil change")
        // The delete removes the stored schedule row, not just its card.
        assertTrue(runBlocking { db.maintenanceScheduleDao().getAll() }.isEmpty())
    }

    @Test
    fun activeAndOverdueCounts_partsUnderTheirFault_deletesAskFirst() {
        // Two machines are seeded so the counts can be checked to stay within Tractor: Baler's
        // fault and its overdue schedule must not be counted.
        runBlocking {
            db.equipmentDao().insert(Equipment(id = 1, name = "Tractor"))
            db.equipmentDao().insert(Equipment(id = 2, name = "Baler"))
            db.equipmentFaultDao().insertAll(listOf(
                EquipmentFault(id = 1, equipmentId = 1, description = "Oil leak", createdDate = "2024-02-01"),
                EquipmentFault(id = 2, equipmentId = 1, description = "Flat tyre", status = "In Progress", createdDate = "2024-01-01"),
                EquipmentFault(id = 3, equipmentId = 1, description = "Rattle", status = "Resolved"),
                EquipmentFault(id = 4, equipmentId = 2, description = "Bent tine")))
            db.equipmentPartDao().insertAll(listOf(
                EquipmentPart(equipmentId = 1, faultId = 1, partName = "Gasket"),
                EquipmentPart(equipmentId = 1, faultId = 2, partName = "Tube")))
            // The due dates cover every case: a past date, today, a far-future date and a blank
            // date. Only the past date is overdue, so Tractor's count should be 1.
            db.maintenanceScheduleDao().insertAll(listOf("Grease" to "2000-01-01", "Filters" to today, "Belts" to "2999-01-01", "Wash" to "")
                .map { (task, due) -> MaintenanceSchedule(equipmentId = 1, task = task, nextDueDate = due) } +
                MaintenanceSchedule(equipmentId = 2, task = "Knotter", nextDueDate = "2000-01-01"))
        }
        openDetail("Tractor")
        // Open and In Progress are active; only a date before today is overdue; other machines don't count.
        rule.waitForText("2 active")
        // Waits for any overdue banner first and then checks its exact number. That way a wrong
        // count fails with the shown texts in the message instead of a timeout.
        rule.waitForText("item(s) overdue", substring = true)
        assertTrue(rule.shownTexts().toString(), "1 item(s) overdue" in rule.shownTexts())

        rule.click("Oil leak")
        // Expanding a fault shows only the parts whose faultId matches it. Expanding Flat tyre
        // then collapses Oil leak, so just one fault's parts show at a time.
        rule.waitForText("Gasket ×1")
        assertFalse("Tube ×1" in rule.shownTexts())
        rule.click("Flat tyre")
        rule.waitForText("Tube ×1")
        assertFalse("Gasket ×1" in rule.shownTexts())

        rule.clickDescription("Delete Tube")
        // Deletes ask first in a dialog titled with the item name. Cancel must leave both parts
        // stored.
        rule.waitForText("Delete Tube?")
        rule.click("Cancel")
        assertEquals(2, parts().size)
        rule.clickDescription("Delete Tube")
        rule.click("Delete")
        rule.waitForNoText("Tube ×1")
        assertEquals(listOf("Gasket"), parts().map { it.partName })

        rule.clickDescription("Delete Flat tyre")
        rule.waitForText("Delete Flat tyre?")
        rule.click("Delete")
        // Deleting the In Progress fault drops the active count from 2 to 1.
        rule.waitForText("1 active")
        assertFalse("Flat tyre" in rule.shownTexts())
    }
}

/*
 * Robolectric UI tests drive the app through its task screens: adding, editing, completing and
 * deleting tasks by dialog; exporting a filtered list as CSV and PDF to a share chooser; the
 * dashboard cards' filters; and refusing a blank title. Each test acts through the TestSupport
 * helpers, which wait before and after acting. Where the screen alone can't prove what was stored,
 * the test then reads the database through db. TasksRouteTest mounts the navigation content in a
 * bare activity to open the tasks route directly.
 */
package com.fenmevex.farmmanager

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Task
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

/** The phone-sized screen (TALL) only where no FieldsDialog opens: at that size the dialog never gets idle. */
private const val TALL = "w411dp-h891dp-xxhdpi"

@RunWith(AndroidJUnit4::class)
class TasksTest {
    /**
     * Order 0 makes FreshApp the outer rule, so the database, settings and FileProvider cache are
     * reset before order 1 launches the activity.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the dialog title but not for the saved task, so callers wait for its text before
     * asserting, as the second addTask call in the first test is followed by waitForText.
     */
    private fun addTask(title: String, category: String, due: String, priority: String) {
        rule.clickDescription("Add task")
        rule.waitForText("Add Task")
        rule.fillDialog("Title" to title, "Category" to category, "Due date (yyyy-MM-dd)" to due, "Priority" to priority)
        rule.click("Save")
    }

    /**
     * The row's toggle is the toggleable node beside the title text; onNode needs exactly one
     * match, so titles must be unique among the listed tasks.
     */
    private fun checkbox(title: String) = rule.onNode(isToggleable() and hasAnySibling(hasText(title)))

    /** Clicks the node showing [text] on screen (not the closed drawer's twin). */
    private fun clickShown(text: String) {
        rule.waitForText(text)
        // The closed drawer's copy sits left of the window, so the first match whose left edge is
        // at 0 or more is the one shown.
        val i = rule.onAllNodesWithText(text).fetchSemanticsNodes().indexOfFirst { it.boundsInWindow.left >= 0 }
        rule.onAllNodesWithText(text)[i].performClick()
        rule.waitForIdle()
    }

    @Test
    fun addEditCompleteAndDeleteTasks() {
        rule.openDrawerItem("Tasks")
        rule.waitForText("No tasks")
        addTask("Mend gate", "Repairs", day(0), "High")
        addTask("Milk cows", "Livestock", day(0), "Low")
        rule.waitForText("Milk cows")
        // Subtitles join priority, category and due date with middle dots, e.g. High · Repairs ·
        // Due followed by day(0).
        assertTrue(rule.shownTexts().containsAll(listOf("Mend gate", "High · Repairs · Due ${day(0)}", "Low · Livestock · Due ${day(0)}")))

        rule.click("Mend gate")
        rule.waitForText("Edit Task")
        // Only title and due date are replaced; the assertion below shows priority and category
        // survive the edit.
        rule.fillDialog("Title" to "Mend north gate", "Due date (yyyy-MM-dd)" to day(-1))
        rule.click("Save")
        rule.waitForText("Mend north gate")
        assertTrue("High · Repairs · Due ${day(-1)}" in rule.shownTexts() && "Mend gate" !in rule.shownTexts())

        checkbox("Milk cows").performClick()
        // Polled for up to 5 s because the toggle need not read as on the moment the click
        // returns.
        rule.waitUntil(5_000) { runCatching { checkbox("Milk cows").assertIsOn() }.isSuccess }
        checkbox("Mend north gate").assertIsOff()
        rule.openDrawerItem("Dashboard")
        // Due Today must read 0: Milk cows, the only task dated day(0), is now completed and Mend
        // north gate moved to day(-1), so the card opens an empty list.
        rule.clickCard("0", "Due Today")
        rule.waitForText("No tasks")
        rule.openDrawerItem("Tasks")
        rule.clickDescription("Delete Milk cows")
        rule.waitForNoText("Milk cows")
        // Reading the DAO proves the delete reached the database, not just the list.
        assertEquals(listOf("Mend north gate"), runBlocking { db.taskDao().getAllAsList() }.map { it.title })
    }

    @Test @Config(qualifiers = TALL)
    fun exportListedTasksAsCsvAndPdfToShareChooser() {
        // The comma in the category makes the CSV quote that field; Feed pigs, dated day(0), is
        // not overdue and must stay out of the export.
        seed(Task(title = "Fix fence", category = "Repairs, north", dueDate = day(-1), priority = "High"),
            Task(title = "Feed pigs", dueDate = day(0)))
        // The Overdue card reads 1, for Fix fence alone.
        rule.clickCard("1", "Overdue")
        rule.waitForText("Fix fence")
        // Export also exists in the closed drawer, so clickShown is used instead of click.
        clickShown("Export")
        rule.waitForText("Export Overdue Tasks")
        rule.click("Export as CSV")
        rule.waitForNoText("Export as CSV")
        // lastChooser consumes the started activity, so the PDF export below reads its own
        // chooser.
        val csv = rule.lastChooser()
        assertEquals("text/csv", csv.type)
        @Suppress("DEPRECATION") val uri = csv.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file sits in cacheDir under the provider's exports path; FreshApp clears
        // FileProvider's cached roots so that path maps to this test's cache folder.
        assertEquals("content://com.fenmevex.farmmanager.provider/exports/tasks_overdue.csv", uri.toString())
        val lines = File(rule.activity.cacheDir, "tasks_overdue.csv").readLines()
        // Columns run title, category, priority, due date, then No for this open task.
        assertTrue(lines.contains("Fix fence,\"Repairs, north\",High,${day(-1)},No"))
        assertFalse(lines.any { "Feed pigs" in it })

        clickShown("Export")
        rule.click("Export as PDF")
        rule.waitForNoText("Export as PDF")
        val pdf = rule.lastChooser()
        assertEquals("application/pdf", pdf.type)
        // PDFBox opens the written file; one overdue task fits on one page.
        Loader.loadPDF(File(rule.activity.cacheDir, "Overdue_Tasks.pdf")).use { assertEquals(1, it.numberOfPages) }
    }

    /** "today" is open tasks due today, "overdue" open tasks dated before today, "all" every task. */
    @Test @Config(qualifiers = TALL)
    fun filtersListTheirOwnTasks() {
        // Six tasks cover each case: open and completed, past, today, future and undated.
        seed(Task(title = "Due now", dueDate = day(0)), Task(title = "Late", dueDate = day(-3)),
            Task(title = "Later", dueDate = day(2)), Task(title = "Undated"),
            Task(title = "Done now", dueDate = day(0), isCompleted = true), Task(title = "Done late", dueDate = day(-3), isCompleted = true))
        val titles = listOf("Due now", "Late", "Later", "Undated", "Done now", "Done late")
        // Only seeded titles are kept, as a set, so subtitles, headers and order don't affect the
        // comparison.
        fun listed() = rule.shownTexts().filter { it in titles }.toSet()
        rule.clickCard("1", "Due Today")
        rule.waitForText("Due now")
        assertEquals(setOf("Due now"), listed())
        rule.openDrawerItem("Dashboard")
        rule.clickCard("1", "Overdue")
        rule.waitForText("Late")
        assertEquals(setOf("Late"), listed())
        rule.openDrawerItem("Tasks")
        rule.waitForText("Undated")
        // The drawer's Tasks item applies no filter, so completed and undated tasks appear too.
        assertEquals(titles.toSet(), listed())
    }

    @Test
    fun blankTitleAddsNothing() {
        rule.openDrawerItem("Tasks")
        // Both the empty string and spaces alone must be refused.
        for (blank in listOf("", "   ")) {
            rule.clickDescription("Add task")
            rule.fillDialog("Title" to blank, "Category" to "Chores", "Due date (yyyy-MM-dd)" to day(0))
            rule.click("Save")
            // The dialog title still showing means Save did not close the dialog.
            assertTrue("Add Task" in rule.shownTexts())
            rule.click("Cancel")
        }
        rule.waitForText("No tasks")
        assertTrue(runBlocking { db.taskDao().getAllAsList() }.isEmpty())
    }
}

/** The tasks route without a filter segment, as FarmManagerNavContent registers it. */
@RunWith(AndroidJUnit4::class)
class TasksRouteTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    /**
     * A plain ComponentActivity lets the test set the content itself and keep hold of the
     * NavHostController.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun tasksWithoutFilterListsAllTasks() {
        seed(Task(title = "Plan crops"), Task(title = "Old chore", dueDate = day(-4), isCompleted = true))
        lateinit var nav: NavHostController
        rule.setContent { nav = rememberNavController(); FarmManagerNavContent(nav, PaddingValues()) }
        // Navigation runs on the UI thread, after setContent has assigned nav in the first
        // composition.
        rule.runOnUiThread { nav.navigate("tasks") }
        // The completed, past-dated task showing proves no filter applies.
        rule.waitForText("Old chore")
        assertTrue("Plan crops" in rule.shownTexts())
    }
}

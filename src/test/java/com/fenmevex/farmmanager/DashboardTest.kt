/*
 * Robolectric tests of the dashboard that seed tasks and equipment, then check counts, category
 * summaries and navigation, through both the card layout and the launcher tiles. They also drive
 * the water timer through the AlarmManager and NotificationManager shadows. The top-level helpers
 * give relative dates, blocking inserts and lookups of clickable cards by their merged texts, for
 * use by these tests.
 */
package com.fenmevex.farmmanager

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.data.Task
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** yyyy-MM-dd of today plus [offset] days, as the app computes "today". */
fun day(offset: Int): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time)

/**
 * runBlocking finishes each insert before the test goes on, and tasks are inserted in argument
 * order.
 */
fun seed(vararg tasks: Task) = runBlocking { tasks.forEach { db.taskDao().insert(it) } }

/** Clicks the stat card (or tile) whose merged texts are all of [texts]. */
fun AppRule.clickCard(vararg texts: String) {
    // Waits up to 10 s for a clickable node carrying all the texts, then clicks the first match
    // and waits for the UI to settle.
    waitUntil(10_000) { onAllNodes(hasTexts(*texts) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasTexts(*texts) and hasClickAction())[0].performClick()
    waitForIdle()
}

/**
 * Checks at once without waiting, so callers wrap it in waitUntil or wait for some text first.
 */
fun AppRule.hasCard(vararg texts: String) = onAllNodes(hasTexts(*texts) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class DashboardTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    // A getter, so each use takes the shadow of the current activity's AlarmManager.
    private val alarms get() = shadowOf(rule.activity.getSystemService(AlarmManager::class.java))

    @Test
    fun overviewCountsCategoriesAndOpensOverdueAndRepair() {
        // Expected counts: one task due today (Feed pigs), one overdue (Fix fence) and four open,
        // since the completed Old chore is left out everywhere.
        seed(
            Task(title = "Feed pigs", category = "Livestock", dueDate = day(0)),
            Task(title = "Fix fence", category = "Repairs", dueDate = day(-2)),
            Task(title = "Buy seed", category = "Livestock", dueDate = day(3)),
            Task(title = "Plan crops"),
            Task(title = "Old chore", category = "Archive", dueDate = day(-5), isCompleted = true),
        )
        // Only the Needs Repair tractor should appear on the dashboard; the working Baler must
        // not.
        runBlocking { db.equipmentDao().insert(Equipment(name = "Old Tractor", type = "Tractor", make = "Deere", model = "5E", status = "Needs Repair")) }
        runBlocking { db.equipmentDao().insert(Equipment(name = "Baler", status = "Working")) }
        rule.waitForText("Fix fence")
        assertTrue(rule.hasCard("1", "Due Today") && rule.hasCard("1", "Overdue") && rule.hasCard("4", "Open Tasks"))
        val texts = rule.shownTexts()
        assertTrue(texts.containsAll(listOf("By Category", "Livestock", "2 open", "Repairs", "1 open", "Uncategorized",
            "Feed pigs", "Old Tractor", "Tractor · Deere · 5E")))
        assertFalse(texts.any { it in listOf("Archive", "Old chore", "Baler") })

        // The overdue list must hold only Fix fence.
        rule.clickCard("1", "Overdue")
        rule.waitForText("Fix fence")
        assertFalse(rule.shownTexts().any { it in listOf("Feed pigs", "Buy seed", "Plan crops", "Old chore") })

        rule.openDrawerItem("Dashboard")
        rule.click("Old Tractor")
        // Opening the tractor shows its detail with make and model.
        rule.waitForText("Deere 5E")
        assertTrue("Tractor · Needs Repair" in rule.shownTexts())
    }

    @Test
    fun launcherTilesShowBadgesAndNavigate() {
        // Switches the dashboard to launcher tiles before any tasks are seeded.
        runBlocking { SettingsRepository(rule.activity).setDashboardStyle("launcher") }
        seed(Task(title = "Fix fence", dueDate = day(-1)), Task(title = "Dig ditch", dueDate = day(-3)),
            Task(title = "Plan crops"), Task(title = "Old chore", dueDate = day(-4), isCompleted = true))
        runBlocking { db.equipmentDao().insert(Equipment(name = "Old Tractor", status = "Needs Repair")) }
        // The Tasks badge counts overdue tasks, which are Fix fence and Dig ditch; the undated and
        // completed tasks do not count. The Equipment badge counts the one tractor needing repair.
        rule.waitUntil(10_000) { rule.hasCard("Tasks", "2") && rule.hasCard("Equipment", "1") }
        assertFalse(rule.hasCard("Livestock", "1") || "FarmManager" in rule.shownTexts())

        rule.clickCard("Equipment", "1")
        rule.waitForText("Old Tractor")
        rule.openDrawerItem("Dashboard")
        // The Tasks tile opens the unfiltered list, so the completed Old chore and undated Plan
        // crops appear too.
        rule.clickCard("Tasks", "2")
        rule.waitForText("Plan crops")
        assertTrue(rule.shownTexts().containsAll(listOf("Tasks", "Fix fence", "Dig ditch", "Old chore")))
    }

    @Test
    fun waterTimerFromDashboardDrawerAndTodayCardAndAlarmNotifies() {
        rule.click("  Start Timer (5 min)")
        rule.waitForText("remaining", substring = true)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // A five-minute timer schedules its alarm within 240,000 to 300,000 ms of now, which
        // allows for time spent before this check.
        assertTrue(alarm.triggerAtMs - System.currentTimeMillis() in 240_000L..300_000L)
        rule.click("  Stop Timer")
        rule.waitForText("  Start Timer (5 min)")
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // The drawer item toggles the same timer and schedules exactly one alarm.
        rule.openDrawerItem("Start Water Timer")
        rule.waitForText("Stop Water Timer")
        assertEquals(1, alarms.scheduledAlarms.size)
        rule.click("Stop Water Timer")
        rule.waitForText("Start Water Timer")
        assertTrue(alarms.scheduledAlarms.isEmpty())

        rule.click("Dashboard")
        rule.clickCard("0", "Due Today")
        rule.click("Start")
        rule.waitForText("Remaining: ", substring = true)
        // Just after a five-minute start the card reads 4:xx or 5:00, which the regex allows.
        assertTrue(rule.shownTexts().any { Regex("Remaining: [45]:\\d\\d").matches(it) })
        // Sends the alarm's PendingIntent by hand, then idles the main looper so the posted
        // notification can be read.
        @Suppress("DEPRECATION") alarms.peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(rule.activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Water Timer"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) })
        rule.click("Stop")
        rule.waitForText("Not running")
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    /** A timer that runs out while the dashboard stays open shows as stopped, on the card and in the drawer. */
    @Test
    fun waterTimerThatRunsOutShowsStopped() {
        // An end time five seconds ahead must first show the timer as running, then fall back to
        // the start button once it expires.
        runBlocking { SettingsRepository(rule.activity).setWaterTimerEndTime(System.currentTimeMillis() + 5_000) }
        rule.waitForText("Water Running")
        rule.waitForText("  Start Timer (5 min)")
        rule.openDrawer()
        assertTrue("Start Water Timer" in rule.shownTexts())
    }

    /** Blank (or spaces-only) dates are never overdue; completed tasks count nowhere. */
    @Test
    fun blankDatesNeverOverdueAndCompletedTasksNeverCount() {
        // The spaces-only date counts as blank, so Sort shed is open but not overdue. Both
        // Planning tasks give "2 open", and all three Done tasks are completed.
        seed(
            Task(title = "Plan crops", category = "Planning"),
            Task(title = "Sort shed", category = "Planning", dueDate = " "),
            Task(title = "Done today", category = "Done", dueDate = day(0), isCompleted = true),
            Task(title = "Done late", category = "Done", dueDate = day(-1), isCompleted = true),
            Task(title = "Done undated", category = "Done", isCompleted = true),
        )
        rule.waitForText("2 open")
        assertTrue(rule.hasCard("0", "Due Today") && rule.hasCard("0", "Overdue") && rule.hasCard("2", "Open Tasks"))
        assertFalse(rule.shownTexts().any { it == "Done" || it.startsWith("Done ") || it == "Plan crops" })
        // The overdue list must be empty, showing "No tasks".
        rule.clickCard("0", "Overdue")
        rule.waitForText("No tasks")
        assertFalse(rule.shownTexts().any { it in listOf("Plan crops", "Sort shed", "Done late") })
    }
}

/*
 * Shared helpers for the Robolectric Compose tests: FreshApp resets process-wide state before each
 * test, and extension functions on AppRule find nodes by text, content description or label, act
 * on them and wait. Actions first poll up to 10 s for their target and end with waitForIdle, so
 * tests chain them without waits of their own. shownTexts drops off-window nodes so assertions
 * ignore the closed drawer. lastChooser reads the activity start that Robolectric recorded rather
 * than a real chooser.
 */
package com.fenmevex.farmmanager

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.dataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/**
 * Each test starts with an empty database and empty settings: the database, the DataStore and
 * FileProvider's roots are process-wide singletons, which outlive one Robolectric test.
 */
class FreshApp : TestWatcher() {
    override fun starting(description: Description) {
        // The private static instance is cleared by reflection so the next getDatabase builds a
        // new database; it is closed first so the file deleted below is not held open.
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        context.deleteDatabase("farm_manager.db")
        // runBlocking holds the test until every stored preference is removed.
        runBlocking { context.dataStore.edit { it.clear() } }
        // FileProvider keeps the roots of the first test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}

/**
 * Fetched on each read, so after FreshApp it yields the rebuilt database rather than the closed
 * one.
 */
val db: AppDatabase get() = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())

/**
 * Star-projected so the helpers serve both MainActivity and plain ComponentActivity rules.
 */
typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

/**
 * Polls for up to 10 s and fails with waitUntil's timeout if the text never shows; substring
 * matches part of a node's text.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForNoText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Clicks through the node's click action where it has one: a tap can miss while a window settles. */
fun SemanticsNodeInteraction.tap() {
    if (SemanticsActions.OnClick in fetchSemanticsNode().config) performSemanticsAction(SemanticsActions.OnClick) else performClick()
}

fun AppRule.click(text: String) {
    waitForText(text)
    // Where a text appears more than once, the first match is clicked.
    onAllNodesWithText(text)[0].tap()
    waitForIdle()
}

fun AppRule.clickDescription(description: String) {
    waitUntil(10_000) { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    onAllNodesWithContentDescription(description)[0].tap()
    waitForIdle()
}

/** Types into the dialog field labelled [label]. */
fun AppRule.type(label: String, text: String) {
    // The label is part of the field's text, so it selects the field; replacement sets the whole
    // value, so an empty string clears it.
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
}

/**
 * Swipes the drawer open, again if a swipe came before the first frame, and waits until it is:
 * a closing sheet or dialog is a second root, so the swipe waits until it is gone.
 */
fun AppRule.openDrawer() {
    waitUntil(10_000) {
        // More than one root means a dialog or sheet window is still up; returning false keeps
        // polling until it closes.
        if (onAllNodes(isRoot()).fetchSemanticsNodes().size > 1) return@waitUntil false
        // Swipes only while the drawer's Account entry isn't shown, so an open drawer isn't swiped
        // again.
        if ("Account" !in shownTexts()) onRoot().performTouchInput { swipeRight() }
        waitForIdle()
        "Account" in shownTexts()
    }
}

/** Picks a drawer item (a tab), scrolled into view. */
fun AppRule.openDrawerItem(item: String) {
    openDrawer()
    // Requiring Role.Tab picks the drawer entry, not a screen title with the same text.
    onNode(hasText(item) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performScrollTo().performClick()
    waitForIdle()
}

/** The texts on screen now, in every window: nodes pushed off screen (a closed drawer) left out. */
fun AppRule.shownTexts(): List<String> {
    val width = activity.window.decorView.width
    // Every node of the unmerged tree is read, so texts inside merged buttons and rows count
    // separately; only nodes overlapping 0 to the window width are kept, e.g. a closed drawer
    // ending at x 0 or less is dropped.
    return onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .filter { it.boundsInWindow.right > 0 && it.boundsInWindow.left < width }
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
}

/** Types into several dialog fields, by label. */
fun AppRule.fillDialog(vararg fields: Pair<String, String>) = fields.forEach { (label, value) -> type(label, value) }

/** The intent that the last share or send chooser carried, and the chooser itself. */
fun AppRule.lastChooser(): Intent {
    waitUntil(10_000) { shadowOf(activity).peekNextStartedActivity() != null }
    // nextStartedActivity removes the intent from Robolectric's queue, so each call returns a
    // later start.
    val chooser = shadowOf(activity).nextStartedActivity
    check(chooser.action == Intent.ACTION_CHOOSER) { "not a chooser: $chooser" }
    @Suppress("DEPRECATION")
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
}

/**
 * A node must carry every given text; with no texts, reduce throws.
 */
fun hasTexts(vararg texts: String): SemanticsMatcher = texts.map { hasText(it) }.reduce { a, b -> a and b }

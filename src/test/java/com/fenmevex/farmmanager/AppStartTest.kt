/*
 * Robolectric test that starts MainActivity on a fixed phone-sized configuration and checks the
 * dashboard, the drawer and navigation. It also saves a screenshot of the first screen. Native
 * graphics mode makes the decor view draw real pixels into the bitmap.
 */
package com.fenmevex.farmmanager

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start as the README runs it (`-Dtest=AppStartTest`): MainActivity opens on the dashboard; the
 * texts on screen are printed and a PNG of it is written to target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStartTest {
    /**
     * Order 0 makes FreshApp run before the order-1 rule launches the activity.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnDashboardAndDrawerNavigates() {
        rule.waitForText("Water Timer")
        val texts = rule.shownTexts()
        println("Dashboard texts: " + texts.joinToString(" | "))
        assertTrue("FarmManager" in texts)
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which comes from the
        // w411dp-h891dp-xxhdpi qualifiers.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        rule.openDrawerItem("Feed")
        rule.waitForText("No feed recorded yet.")
        // Leaving the dashboard must replace the "FarmManager" title with the screen name.
        assertTrue("Feed" in rule.shownTexts() && "FarmManager" !in rule.shownTexts())
        rule.openDrawer()
        // The drawer must list every destination, the timer toggle, both feedback links and the
        // version label.
        val drawer = listOf("My Farm", "Settings", "Dashboard", "Livestock", "Tasks", "Equipment", "Feed", "Export",
            "Start Water Timer", "Feature Request", "Report a Bug", "v0.6.1 (10)")
        assertTrue(rule.shownTexts().containsAll(drawer))
    }
}

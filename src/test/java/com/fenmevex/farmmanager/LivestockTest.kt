/*
 * Exercises the livestock list and the animal detail screen: adding, sorting, editing and deleting
 * animals, logging events per animal, exporting a record and attaching a photo from the camera or
 * the gallery. Photo flows run against Robolectric's shadow activity. The test takes the intent
 * the screen started for a result, writes a small PNG where one is needed, feeds back RESULT_OK,
 * then polls the stored animal until its imagePath is set. Native graphics mode lets Bitmap really
 * encode those PNGs.
 */
package com.fenmevex.farmmanager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Animal
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
class LivestockTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use fetches the application context.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun addAnimal(name: String, type: String) {
        rule.clickDescription("Add animal")
        rule.fillDialog("Name" to name, "Type" to type)
        rule.click("Save")
    }

    /**
     * single throws if no animal or more than one animal has the name, so every lookup also checks
     * that the name is unique.
     */
    private fun animal(name: String) = runBlocking { db.animalDao().getAllAsList() }.single { it.name == name }

    /**
     * Inserts the rows directly and then opens one animal. The "Event Log" heading confirms that
     * its detail screen loaded.
     */
    private fun seedAndOpen(vararg animals: Animal, open: String) {
        runBlocking { db.animalDao().insertAll(animals.toList()) }
        rule.openDrawerItem("Livestock")
        rule.click(open)
        rule.waitForText("Event Log")
    }

    /** Answers the camera or gallery request the screen started. */
    private fun answerPhoto(data: Intent, onRequest: (Intent) -> Unit = {}) {
        // nextStartedActivityForResult consumes the pending launch, so each call answers exactly
        // one request. It fails if the screen started nothing.
        val request = shadowOf(rule.activity).nextStartedActivityForResult.intent
        // onRequest runs before the result is delivered, so the camera test can write the file
        // that the request points to.
        onRequest(request)
        shadowOf(rule.activity).receiveResult(request, Activity.RESULT_OK, data)
    }

    private fun writePng(file: File) = file.apply {
        // An 8×8 bitmap compressed as PNG gives a real image file that the app can decode and
        // copy.
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Photo handling finishes asynchronously, so the test waits up to ten seconds for a non-blank
     * stored path.
     */
    private fun waitForImagePath(name: String) = rule.waitUntil(10_000) { animal(name).imagePath.isNotBlank() }

    @Test
    fun animalsListedByName_blankNameAddsNothing_editedAndDeleted() {
        rule.openDrawerItem("Livestock")
        rule.waitForText("No animals yet.")
        addAnimal("Daisy", "Cow")
        addAnimal("Bella", "Goat")
        rule.waitForText("Bella")
        val shown = rule.shownTexts()
        // Bella was added second but must appear before Daisy, because the list is sorted by name.
        // A missing Bella gives -1, which also fails the range check.
        assertTrue(shown.toString(), shown.indexOf("Bella") in 0 until shown.indexOf("Daisy"))

        // A whitespace-only name must be rejected: the dialog stays open and only two animals stay
        // stored.
        addAnimal(" ", "Sheep")
        assertTrue("Add Animal" in rule.shownTexts())
        rule.click("Cancel")
        assertEquals(2, runBlocking { db.animalDao().getAllAsList() }.size)

        rule.click("Daisy")
        // Uses a substring match because the detail screen puts several profile fields in one text
        // node, joined by newlines, as the tag and type check below shows.
        rule.waitForText("Type: Cow", substring = true)
        rule.clickDescription("Edit animal")
        rule.type("Breed", "Jersey")
        rule.click("Save")
        rule.waitForText("Breed: Jersey", substring = true)
        assertEquals("Jersey", animal("Daisy").breed)
        rule.clickDescription("Back")
        rule.clickDescription("Delete Daisy")
        rule.waitForNoText("Daisy")
        assertEquals(listOf("Bella"), runBlocking { db.animalDao().getAllAsList() }.map { it.name })
    }

    @Test
    fun animalDetail_profileEventExportsAndCameraPhoto() {
        seedAndOpen(Animal(name = "Bella", type = "Goat", tagId = "T-7"), open = "Bella")
        assertTrue(rule.shownTexts().containsAll(listOf("Bella", "No events recorded.")))
        rule.waitForText("Tag ID: T-7\nType: Goat")
        rule.click("Add event")
        rule.fillDialog("Date" to "2024-03-01", "Type" to "Vaccination", "Details" to "CDT booster")
        rule.click("Save")
        rule.waitForText("2024-03-01 · Vaccination")

        rule.clickDescription("Export")
        rule.click("Export record")
        rule.click("Export as CSV")
        @Suppress("DEPRECATION")
        val stream = rule.lastChooser().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.fenmevex.farmmanager.provider", stream.authority)
        val csv = File(context.cacheDir, "Bella_record.csv").readText()
        // The CSV holds a profile row of name, tag and type, then each event as date, type and
        // details.
        assertTrue(csv, "Bella,T-7,Goat," in csv && "2024-03-01,Vaccination,CDT booster" in csv)
        rule.clickDescription("Export")
        rule.click("Export record")
        rule.click("Export as PDF")
        assertEquals("application/pdf", rule.lastChooser().type)
        Loader.loadPDF(File(context.cacheDir, "Bella_Record.pdf")).use { assertTrue(it.numberOfPages >= 1) }

        rule.click("Take photo")
        lateinit var photo: File
        answerPhoto(Intent()) { request ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
            @Suppress("DEPRECATION")
            photo = writePng(File(context.filesDir, request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!))
        }
        waitForImagePath("Bella")
        // The stored path equals the file the camera wrote, so a captured photo is kept where it
        // was taken.
        assertEquals(photo.absolutePath, animal("Bella").imagePath)
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Photo of Bella").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun eventShowsOnlyInItsAnimalsLog_galleryImageCopiedIntoAppStorage() {
        seedAndOpen(Animal(name = "Bella", type = "Goat"), Animal(name = "Clover", type = "Cow"), open = "Bella")
        rule.click("Add event")
        rule.fillDialog("Date" to "2024-05-02", "Type" to "Shearing")
        rule.click("Save")
        rule.waitForText("2024-05-02 · Shearing")
        rule.clickDescription("Back")
        rule.click("Clover")
        rule.waitForText("No events recorded.")
        // Events belong to one animal: Clover's log stays empty after Bella's event is added.
        assertFalse("2024-05-02 · Shearing" in rule.shownTexts())

        val picked = writePng(File(context.cacheDir, "picked.png"))
        rule.click("Choose photo")
        answerPhoto(Intent().setData(Uri.fromFile(picked)))
        waitForImagePath("Clover")
        val stored = File(animal("Clover").imagePath)
        // A gallery pick is copied into filesDir as a new file with identical bytes, instead of
        // being kept at its source path.
        assertNotEquals(picked, stored)
        assertEquals(context.filesDir.canonicalPath, stored.parentFile!!.canonicalPath)
        assertTrue(picked.readBytes().contentEquals(stored.readBytes()))
        // Bella's path stays empty, because the photo went only to the animal whose detail screen
        // was open.
        assertEquals("", animal("Bella").imagePath)
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Photo of Clover").fetchSemanticsNodes().isNotEmpty() }
    }
}

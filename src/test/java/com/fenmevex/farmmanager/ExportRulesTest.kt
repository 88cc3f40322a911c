/*
 * Checks ExportHelper's output directly, with no UI involved. It covers CSV escaping in the task
 * export, how the all-data CSV nests faults and parts under their machine, and how the PDF writer
 * paginates. Each test passes plain lists in and reads the result back either as a string or
 * through PDFBox.
 */
package com.fenmevex.farmmanager

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.Task
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules every export rests on: CSV quoting, sections per entity, PDF page breaks. */
@RunWith(AndroidJUnit4::class)
class ExportRulesTest {
    @Test
    fun csvQuotesCommasQuotesAndNewlines() {
        // The title holds a comma and quotes, and the category holds a newline. Both fields must
        // therefore be wrapped in quotes, with inner quotes doubled. The unset priority comes out
        // as Medium and the completed flag as No, after a filter line and a header row.
        val csv = ExportHelper.tasksCsv(listOf(Task(title = "Say \"hi\", then go", category = "a\nb", dueDate = "2026-01-02")), "Due Today")
        assertEquals(
            "Filter: Due Today\nTitle,Category,Priority,Due Date,Completed\n\"Say \"\"hi\"\", then go\",\"a\nb\",Medium,2026-01-02,No\n",
            csv,
        )
    }

    @Test
    fun allDataSectionsNarrowPartsToTheirMachineAndFault() {
        val csv = ExportHelper.allDataCsv(
            "", "", emptyList(), emptyList(), emptyList(),
            listOf(Equipment(id = 1, name = "Tractor"), Equipment(id = 2, name = "Baler")),
            listOf(EquipmentFault(id = 10, equipmentId = 1, description = "Leak"), EquipmentFault(id = 20, equipmentId = 2, description = "Jam")),
            listOf(EquipmentPart(equipmentId = 1, faultId = 10, partName = "Hose"), EquipmentPart(equipmentId = 2, faultId = 20, partName = "Belt"),
                EquipmentPart(equipmentId = 1, faultId = 99, partName = "Stray")),
            emptyList(), emptyList(),
        )
        // The blank leading arguments must leave out the "Farm:" line. A part whose faultId
        // matches no fault (99) is dropped entirely.
        assertFalse(csv.contains("Farm:") || csv.contains("Stray"))
        // The text between the two machine names is Tractor's section, so Belt appearing there
        // would mean a part had leaked across machines.
        val tractor = csv.substringAfter("Tractor").substringBefore("Baler")
        assertTrue(tractor.contains("Leak") && tractor.contains("  Hose") && !tractor.contains("Belt"))
        assertTrue(csv.substringAfter("Baler").contains("  Belt"))
    }

    @Test
    fun pdfStartsANewPageWhenABlockWouldPassTheBottomMargin() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // writePdfFile suspends, hence runBlocking. The file name comes from the title with spaces
        // turned into underscores.
        val short = runBlocking { ExportHelper.writePdfFile(context, "Short List", listOf("Tasks" to "One")) }
        val long = runBlocking {
            // Six sections of twelve lines each must overflow a single page, so a later section
            // starts a new one.
            ExportHelper.writePdfFile(context, "Long List", (1..6).map { "Section $it" to (1..12).joinToString("\n") { n -> "Line $n" } })
        }
        assertEquals("Short_List.pdf", short.name)
        Loader.loadPDF(short).use { assertEquals(1, it.numberOfPages) }
        Loader.loadPDF(long).use { assertTrue(it.numberOfPages > 1) }
        // One body taller than two pages runs on over more than two pages.
        val tall = runBlocking { ExportHelper.writePdfFile(context, "Tall List", listOf("Tasks" to (1..300).joinToString("\n") { "Line $it" })) }
        Loader.loadPDF(tall).use { assertTrue(it.numberOfPages > 2) }
    }
}

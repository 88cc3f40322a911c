/*
 * Turns farm records into export output: CSV text for one animal, one machine, a task list or the
 * whole farm, and titled (heading, body) sections that writePdfFile lays out on paged PDF
 * canvases. The CSV builders nest: allDataCsv narrows the flat event, fault, part and schedule
 * lists by owner id and hands each slice to animalCsv or equipmentCsv, whose data rows go through
 * row for quoting. The two writers run on the IO dispatcher and put the result in the app cache
 * directory. Callers therefore build the content, write it, and then pass the returned File to
 * shareFile, which wraps it in a content URI for a send chooser.
 */
package com.fenmevex.farmmanager

import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.FileProvider
import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AnimalEvent
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.Feed
import com.fenmevex.farmmanager.data.MaintenanceSchedule
import com.fenmevex.farmmanager.data.Task
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state. Each call builds its output from its arguments alone, apart from the clock read
 * for the export stamps.
 */
object ExportHelper {

    // ── Single-record exports ────────────────────────────────────────────────

    fun animalCsv(animal: Animal, events: List<AnimalEvent>): String {
        // The output is two blocks separated by a blank line: the one-row record under its header,
        // then one row per event in the order given.
        return buildString {
            appendLine("ANIMAL RECORD")
            appendLine("Name,Tag ID,Type,Breed,Sex,Date of Birth,Purchase Date,Purchase Price,Sire,Dam,Notes")
            // row quotes a cell only if it holds a comma, quote or newline, and doubles the inner
            // quotes. For example, the note say "ok", fine becomes "say ""ok"", fine".
            appendLine(row(animal.name, animal.tagId, animal.type, animal.breed,
                animal.sex, animal.dateOfBirth, animal.purchaseDate, animal.purchasePrice,
                animal.sireId, animal.damId, animal.notes))
            appendLine()
            appendLine("EVENT LOG")
            appendLine("Date,Type,Details")
            // An empty events list leaves just the Date,Type,Details header under EVENT LOG.
            events.forEach { appendLine(row(it.date, it.type, it.details)) }
        }
    }

    fun equipmentCsv(
        equipment: Equipment,
        faults: List<EquipmentFault>,
        parts: List<EquipmentPart>,
        schedules: List<MaintenanceSchedule>
    ): String {
        return buildString {
            appendLine("EQUIPMENT RECORD")
            appendLine("Name,Type,Make,Model,VIN,Status,Notes")
            appendLine(row(equipment.name, equipment.type, equipment.make, equipment.model,
                equipment.vin, equipment.status, equipment.notes))
            appendLine()
            appendLine("FAULTS")
            appendLine("Description,Status,Date Reported")
            faults.forEach { fault ->
                appendLine(row(fault.description, fault.status, fault.createdDate))
                // Parts are paired with a fault by faultId, so a part whose faultId matches no
                // fault in faults does not appear anywhere in this export.
                val faultParts = parts.filter { it.faultId == fault.id }
                if (faultParts.isNotEmpty()) {
                    // The two-space indent is part of the cell. A part named Belt, V becomes the
                    // cell "  Belt, V", which row quotes with the spaces inside.
                    appendLine("  Part Name,Part Number,Quantity,Ordered,Notes")
                    faultParts.forEach { p ->
                        appendLine(row(
                            "  " + p.partName, p.partNumber,
                            p.quantity.toString(),
                            if (p.isOrdered) "Yes" else "No",
                            p.notes
                        ))
                    }
                }
            }
            appendLine()
            appendLine("SCHEDULED MAINTENANCE")
            appendLine("Task,Interval,Last Done,Next Due,Notes")
            schedules.forEach { s ->
                appendLine(row(s.task, s.intervalDescription, s.lastDoneDate, s.nextDueDate, s.notes))
            }
        }
    }

    fun tasksCsv(tasks: List<Task>, filterLabel: String? = null): String {
        return buildString {
            // A null label leaves out the Filter line entirely. allDataCsv relies on this by
            // calling with no label.
            if (filterLabel != null) appendLine("Filter: $filterLabel")
            appendLine("Title,Category,Priority,Due Date,Completed")
            tasks.forEach { t ->
                appendLine(row(t.title, t.category, t.priority, t.dueDate,
                    if (t.isCompleted) "Yes" else "No"))
            }
        }
    }

    // ── Full data export ─────────────────────────────────────────────────────

    fun allDataCsv(
        farmerName: String,
        farmName: String,
        tasks: List<Task>,
        animals: List<Animal>,
        allEvents: List<AnimalEvent>,
        equipment: List<Equipment>,
        allFaults: List<EquipmentFault>,
        allParts: List<EquipmentPart>,
        allSchedules: List<MaintenanceSchedule>,
        feed: List<Feed>
    ): String {
        return buildString {
            appendLine("FARM DATA EXPORT")
            if (farmName.isNotBlank())   appendLine("Farm: $farmName")
            if (farmerName.isNotBlank()) appendLine("Farmer: $farmerName")
            // The stamp uses the device's default locale and the time of the call.
            appendLine("Exported: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())}")
            appendLine()

            appendLine("=== TASKS ===")
            // tasksCsv already ends with a newline, so this appendLine leaves exactly one blank
            // line before the next section.
            append(tasksCsv(tasks))
            appendLine()

            appendLine("=== LIVESTOCK ===")
            animals.forEach { animal ->
                val events = allEvents.filter { it.animalId == animal.id }
                append(animalCsv(animal, events))
                appendLine()
            }

            appendLine("=== FEED INVENTORY ===")
            appendLine("Name,Quantity,Unit,Notes")
            feed.forEach { f ->
                appendLine(row(f.name, f.quantity, f.unit, f.notes))
            }
            appendLine()

            appendLine("=== EQUIPMENT ===")
            equipment.forEach { e ->
                val faults = allFaults.filter { it.equipmentId == e.id }
                // Faults, parts and schedules are each narrowed by equipmentId here. equipmentCsv
                // then pairs the parts with faults by faultId.
                val parts = allParts.filter { it.equipmentId == e.id }
                val schedules = allSchedules.filter { it.equipmentId == e.id }
                append(equipmentCsv(e, faults, parts, schedules))
                appendLine()
            }
        }
    }

    // ── CSV row helper — quotes values containing commas, quotes or newlines ─

    private fun row(vararg fields: String): String =
        fields.joinToString(",") { f ->
            if (f.contains(",") || f.contains("\"") || f.contains("\n"))
                "\"${f.replace("\"", "\"\"")}\""
            else f
        }

    // ── PDF builders — return (heading, body) pairs ──────────────────────────

    fun animalPdfSections(animal: Animal, events: List<AnimalEvent>): List<Pair<String, String>> {
        // Only non-blank fields are listed, one Label: value per line. trimEnd drops the final
        // newline so the PDF block has no empty trailing line, and if every field is blank the
        // profile is an empty string.
        val profile = buildString {
            if (animal.tagId.isNotBlank())       appendLine("Tag ID: ${animal.tagId}")
            if (animal.type.isNotBlank())        appendLine("Type: ${animal.type}")
            if (animal.breed.isNotBlank())       appendLine("Breed: ${animal.breed}")
            if (animal.sex.isNotBlank())         appendLine("Sex: ${animal.sex}")
            if (animal.dateOfBirth.isNotBlank()) appendLine("Date of Birth: ${animal.dateOfBirth}")
            if (animal.purchaseDate.isNotBlank())appendLine("Purchase Date: ${animal.purchaseDate}")
            if (animal.purchasePrice.isNotBlank())appendLine("Purchase Price: ${animal.purchasePrice}")
            if (animal.sireId.isNotBlank())      appendLine("Sire: ${animal.sireId}")
            if (animal.damId.isNotBlank())       appendLine("Dam: ${animal.damId}")
            if (animal.notes.isNotBlank())       appendLine("Notes: ${animal.notes}")
        }.trimEnd()

        // Details are appended only when present. An event with date d, type Vet and details
        // Booster gives d  ·  Vet  —  Booster given.
        val log = if (events.isEmpty()) "No events recorded." else
            events.joinToString("\n") { e ->
                "${e.date}  ·  ${e.type}${if (e.details.isNotBlank()) "  —  ${e.details}" else ""}"
            }

        return listOf("Profile" to profile, "Event Log" to log)
    }

    fun equipmentPdfSections(
        equipment: Equipment,
        faults: List<EquipmentFault>,
        parts: List<EquipmentPart>,
        schedules: List<MaintenanceSchedule>
    ): List<Pair<String, String>> {
        val details = buildString {
            if (equipment.make.isNotBlank())  appendLine("Make: ${equipment.make}")
            if (equipment.model.isNotBlank()) appendLine("Model: ${equipment.model}")
            if (equipment.vin.isNotBlank())   appendLine("VIN: ${equipment.vin}")
            if (equipment.type.isNotBlank())  appendLine("Type: ${equipment.type}")
            // Status is always written, even when blank, unlike the other fields.
            appendLine("Status: ${equipment.status}")
            if (equipment.notes.isNotBlank()) appendLine("Notes: ${equipment.notes}")
        }.trimEnd()

        // Fault blocks are separated by a blank line. Each block is trimmed so the separator never
        // grows into two blank lines.
        val faultText = if (faults.isEmpty()) "No faults recorded." else
            faults.joinToString("\n\n") { f ->
                val fParts = parts.filter { it.faultId == f.id }
                buildString {
                    appendLine("[${f.status}] ${f.description}")
                    if (f.createdDate.isNotBlank()) appendLine("Reported: ${f.createdDate}")
                    if (fParts.isNotEmpty()) {
                        appendLine("Parts needed:")
                        // Each part line reads like   • Filter (qty: 2) — Ordered, with the suffix
                        // only for ordered parts.
                        fParts.forEach { p ->
                            appendLine("  • ${p.partName} (qty: ${p.quantity})" +
                                    if (p.isOrdered) " — Ordered" else "")
                        }
                    }
                }.trimEnd()
            }

        // Schedules follow the same pattern: the task name, then only the non-blank details, with
        // a blank line between entries.
        val schedText = if (schedules.isEmpty()) "No maintenance scheduled." else
            schedules.joinToString("\n\n") { s ->
                buildString {
                    appendLine(s.task)
                    if (s.intervalDescription.isNotBlank()) appendLine("Interval: ${s.intervalDescription}")
                    if (s.lastDoneDate.isNotBlank())        appendLine("Last done: ${s.lastDoneDate}")
                    if (s.nextDueDate.isNotBlank())         appendLine("Next due: ${s.nextDueDate}")
                    if (s.notes.isNotBlank())               appendLine("Notes: ${s.notes}")
                }.trimEnd()
            }

        return listOf(
            "Details" to details,
            "Faults" to faultText,
            "Scheduled Maintenance" to schedText
        )
    }

    fun tasksPdfSections(tasks: List<Task>, filterLabel: String? = null): List<Pair<String, String>> {
        // One line per task. For example: [High]  Fix fence  Due: d  (Repairs), where the due date
        // and category are each added only when non-blank.
        val body = if (tasks.isEmpty()) "No tasks." else
            tasks.joinToString("\n") { t ->
                "[${t.priority}]  ${t.title}" +
                        (if (t.dueDate.isNotBlank()) "  Due: ${t.dueDate}" else "") +
                        (if (t.category.isNotBlank()) "  (${t.category})" else "")
            }
        // Without a label the single section is headed All Open Tasks. The list itself is used
        // exactly as passed.
        val heading = filterLabel ?: "All Open Tasks"
        return listOf(heading to body)
    }

    // ── Low-level file writers ───────────────────────────────────────────────

    suspend fun writeCsvFile(context: Context, content: String, filename: String): File =
        withContext(Dispatchers.IO) {
            // writeText replaces any cache file of the same name. Cache files may later be cleared
            // by the system.
            File(context.cacheDir, filename).apply { writeText(content) }
        }

    suspend fun writePdfFile(
        context: Context,
        title: String,
        sections: List<Pair<String, String>>
    ): File = withContext(Dispatchers.IO) {
        val pdfDoc  = PdfDocument()
        val pageW   = 595
        val pageH   = 842
        val margin  = 40
        // The wrap width for every block is 595 − 2·40 = 515.
        val contentW = pageW - margin * 2

        val titlePaint  = TextPaint().apply { textSize = 18f; isFakeBoldText = true }
        val datePaint   = TextPaint().apply { textSize = 10f }
        val headingPaint = TextPaint().apply { textSize = 13f; isFakeBoldText = true }
        val bodyPaint   = TextPaint().apply { textSize = 11f }

        var pageNum = 1
        // y is the top of the next block in page coordinates. It is shared and advanced by both
        // checkPage and drawBlock.
        var y = margin.toFloat()

        // page and canvas are vars because checkPage swaps them, so drawing must always go through
        // the current canvas.
        var page   = pdfDoc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNum).create())
        var canvas = page.canvas

        // Starts a new page when the next block would run past the bottom margin
        fun checkPage(needed: Float) {
            // A block that fits on one page is never split across pages. The usable height is
            // 842 − 2·40 = 762. A block that does not fit in the space left is started at the top
            // of a fresh page; a taller one runs on over as many pages as it needs.
            if (y + needed > pageH - margin) {
                // PdfDocument allows only one open page, so the old page is finished before the
                // next one starts.
                pdfDoc.finishPage(page)
                pageNum++
                y = margin.toFloat()
                page = pdfDoc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNum).create())
                canvas = page.canvas
            }
        }

        fun drawBlock(text: String, paint: TextPaint, spacing: Float = 6f) {
            // The text is wrapped to contentW, with each line's height scaled by 1.1 plus 2 extra.
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, contentW)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(2f, 1.1f)
                .build()
            // For example, with y at 600 and a 300-high layout plus 6 spacing, 906 exceeds 802, so
            // the block moves to a new page.
            checkPage(minOf(layout.height + spacing, (pageH - margin * 2).toFloat()))
            var line = 0
            while (line < layout.lineCount) {
                // The lines from line up to end fit above the bottom margin and go on this page.
                var end = line + 1
                // end starts one past line, so each pass draws at least one line and the loop
                // always advances. The fit test measures from the top of the first line on this
                // page to the bottom of the candidate line.
                while (end < layout.lineCount && y + layout.getLineBottom(end) - layout.getLineTop(line) <= pageH - margin) end++
                val top = layout.getLineTop(line).toFloat()
                val bottom = layout.getLineBottom(end - 1).toFloat()
                canvas.save()
                // StaticLayout draws at the canvas origin. The translate places these lines at the
                // left margin and the current y, and the clip leaves out the other lines. The
                // restore keeps these offsets from adding up across blocks.
                canvas.translate(margin.toFloat(), y - top)
                // The clip is in layout coordinates because the translate has already been
                // applied.
                canvas.clipRect(0f, top, contentW.toFloat(), bottom)
                layout.draw(canvas)
                canvas.restore()
                // y moves down by the height of the lines actually drawn on this page.
                y += bottom - top
                line = end
                // The lines left over start at the top of a fresh page.
                if (line < layout.lineCount) checkPage(pageH.toFloat())
            }
            // The spacing can push y past the bottom margin. The next block's checkPage then
            // starts a new page.
            y += spacing
        }

        // The title and export stamp are drawn first, on page 1.
        drawBlock(title, titlePaint, spacing = 4f)
        drawBlock(
            "Exported: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(java.util.Date())}",
            datePaint, spacing = 20f
        )

        sections.forEach { (heading, body) ->
            drawBlock(heading, headingPaint, spacing = 6f)
            // The heading and body are separate blocks, so each gets its own page check.
            drawBlock(body, bodyPaint, spacing = 18f)
        }

        // The last open page must be finished before writeTo.
        pdfDoc.finishPage(page)

        // The file name comes from the title with spaces turned to underscores. Tractor Report
        // becomes Tractor_Report.pdf, and the same title overwrites the earlier file.
        val file = File(context.cacheDir, title.replace(" ", "_") + ".pdf")
        FileOutputStream(file).use { pdfDoc.writeTo(it) }
        // close releases the document after it has been written out. The returned File is what
        // shareFile expects.
        pdfDoc.close()
        file
    }

    fun shareFile(context: Context, file: File, mimeType: String) {
        // The authority must match a FileProvider declared in the manifest whose paths cover
        // cacheDir. Otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the chosen app open the content URI without any storage
            // permission of its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick a target app each time, under the title Share via.
        context.startActivity(Intent.createChooser(intent, "Share via"))
    }

}

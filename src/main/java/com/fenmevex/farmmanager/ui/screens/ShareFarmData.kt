/*
 * Draws a card-style PDF action button and exports every farm table as one shared PDF. PdfButton
 * only calls its action when enabled and shows whether it is enabled through colour. shareFarmData
 * is a suspend function that raises the exporting flag and reads eight DAOs. It then turns the
 * rows into one CSV with ExportHelper, writes that into a PDF file and hands the file to the share
 * helper. Finally it clears the flag and closes the export sheet, in that order.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.AppDatabase
import kotlinx.coroutines.flow.first

// ── PDF Button ────────────────────────────────────────────────────────────────

@Composable
internal fun PdfButton(
    icon: ImageVector,
    title: String,
    subtitle: String,
    isEnabled: Boolean,
    action: () -> Unit
) {
    // When disabled, the Card ignores clicks and every part is dimmed: the container to 60%, the
    // title to 35% and the leading icon to 30%.
    Card(
        onClick = action,
        modifier = Modifier.fillMaxWidth(),
        enabled = isEnabled,
        colors = CardDefaults.cardColors(
            containerColor = if (isEnabled) MaterialTheme.colorScheme.surface
            else MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)
        )
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Null description: the title text beside it already names the action.
            Icon(
                icon,
                null,
                tint = if (isEnabled) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                modifier = Modifier.size(32.dp)
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1 lets the text column take the spare width, pinning the small PDF icon to
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = if (isEnabled) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                )
                // The subtitle stays gray in both states, so only the title and icons show whether
                // the button is disabled.
                Text(
                    subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.Gray
                )
            }
            // The trailing PDF badge is dark red when enabled and plain gray when disabled, and it
            // keeps its "PDF" description for accessibility.
            Icon(
                Icons.Default.PictureAsPdf,
                "PDF",
                tint = if (isEnabled) Color(0xFFB71C1C) else Color.Gray,
                modifier = Modifier.size(18.dp)
            )
        }
    }
}

// ── Export All Data ───────────────────────────────────────────────────────────

internal suspend fun shareFarmData(
    database: AppDatabase,
    context: Context,
    onExportingChange: (Boolean) -> Unit,
    farmerName: String,
    farmName: String,
    onShowExportSheetChange: (Boolean) -> Unit
) {
    // Set before the database reads so the UI can show progress while all eight tables load.
    onExportingChange(true)
    // first() takes the current snapshot of each Flow and stops collecting, so rows added during
    // the export are not included.
    val tasks = database.taskDao().getAllTasks().first()
    val animals = database.animalDao().getAll().first()
    // Events, faults, parts and schedules are passed on as their getAll calls return them, with no
    // first() call, unlike the Flow-backed tasks, animals, equipment and feed.
    val events = database.animalEventDao().getAll()
    val equip = database.equipmentDao().getAll().first()
    val faults = database.equipmentFaultDao().getAll()
    val parts = database.equipmentPartDao().getAll()
    val scheds = database.maintenanceScheduleDao().getAll()
    val feed = database.feedDao().getAll().first()
    // The farmer and farm names go into the CSV alongside all ten row lists, in the order that
    // allDataCsv takes them.
    val csv = ExportHelper.allDataCsv(
        farmerName, farmName, tasks, animals, events,
        equip, faults, parts, scheds, feed
    )
    // The whole CSV goes into a single PDF section titled "All Farm Data", so the file has one
    // heading over every table.
    val sections = listOf("All Farm Data" to csv)
    // The document title falls back to "Farm" when the farm name is blank. For example, "" or "  "
    // gives "Farm Export" and "North Field" gives "North Field Export".
    val file = ExportHelper.writePdfFile(
        context,
        (farmName.ifBlank { "Farm" }) + " Export",
        sections
    )
    // The MIME type tells the share target that the file is a PDF.
    ExportHelper.shareFile(context, file, "application/pdf")
    // Cleared only after the share call returns, then the sheet closes.
    onExportingChange(false)
    // Closing the sheet last means it stays open until the export has been handed off.
    onShowExportSheetChange(false)
}

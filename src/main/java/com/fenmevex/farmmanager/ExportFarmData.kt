/*
 * Reads a snapshot of the farm's tasks, animals, animal events, equipment, faults, parts,
 * maintenance schedules and feed, turns them into one CSV, writes it to a file and shares it. The
 * exporting flag is raised before any reads and lowered after sharing, and then the export sheet
 * is closed.
 */
package com.fenmevex.farmmanager

import android.content.Context
import com.fenmevex.farmmanager.data.AppDatabase
import kotlinx.coroutines.flow.first

internal suspend fun exportFarmData(
    db: AppDatabase,
    context: Context,
    onExportingChange: (Boolean) -> Unit,
    farmerName: String,
    farmName: String,
    onShowExportSheetChange: (Boolean) -> Unit
) {
    onExportingChange(true)
    // Calling first() takes only the current list from each Flow-based query, so later database
    // changes do not affect this export.
    val tasks = db.taskDao().getAllTasks().first()
    val animals = db.animalDao().getAll().first()
    val allEvents = db.animalEventDao().getAll()
    val equipment = db.equipmentDao().getAll().first()
    val allFaults = db.equipmentFaultDao().getAll()
    val allParts = db.equipmentPartDao().getAll()
    val allSchedules = db.maintenanceScheduleDao().getAll()
    val feed = db.feedDao().getAll().first()
    val csv = ExportHelper.allDataCsv(
        farmerName, farmName,
        tasks, animals, allEvents, equipment, allFaults, allParts, allSchedules, feed
    )
    // Each export is written under the same file name, farm_export.csv.
    val file = ExportHelper.writeCsvFile(context, csv, "farm_export.csv")
    ExportHelper.shareFile(context, file, "text/csv")
    onExportingChange(false)
    onShowExportSheetChange(false)
}

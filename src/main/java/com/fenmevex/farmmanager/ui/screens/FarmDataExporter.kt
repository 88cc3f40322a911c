/*
 * Builds a single CSV of the farm's data and hands it to the system share action when invoked.
 * Data flows from the database DAOs, plus the current farmer and farm names, into
 * ExportHelper.allDataCsv, then to a file and a share call. The isExporting flag is raised before
 * the first read and lowered after sharing, and the export sheet is closed last.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.AppDatabase

import kotlinx.coroutines.flow.first

private class FarmDataExporter(
    private val db: AppDatabase,
    private val context: Context,
    private val isExporting: MutableState<Boolean>,
    private val farmerName: State<String>,
    private val farmName: State<String>,
    private val showExportSheet: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        isExporting.value = true
        // DAOs that return a flow are read once with first(), which takes their current snapshot;
        // events, faults, parts and schedules return their lists directly.
        val tasks = db.taskDao().getAllTasks().first()
        val animals = db.animalDao().getAll().first()
        val events = db.animalEventDao().getAll()
        val equipment = db.equipmentDao().getAll().first()
        val faults = db.equipmentFaultDao().getAll()
        val parts = db.equipmentPartDao().getAll()
        val schedules = db.maintenanceScheduleDao().getAll()
        val feed = db.feedDao().getAll().first()
        val csv =
            ExportHelper.allDataCsv(
                farmerName.value,
                farmName.value,
                tasks,
                animals,
                events,
                equipment,
                faults,
                parts,
                schedules,
                feed,
            )
        // The file always uses the fixed name farm_export.csv and is shared as text/csv.
        val file = ExportHelper.writeCsvFile(context, csv, "farm_export.csv")
        ExportHelper.shareFile(context, file, "text/csv")
        // These steps are reached only after sharing has been requested.
        isExporting.value = false
        showExportSheet.value = false
    }
}

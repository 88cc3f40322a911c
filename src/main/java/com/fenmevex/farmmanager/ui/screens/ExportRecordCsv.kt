/*
 * Exports an animal or equipment record as CSV. Each function sets isExporting, builds the text
 * with ExportHelper from the current values of the lists, passes it to writeCsvFile under a name
 * taken from the record's name, and shares the result as text/csv. It clears isExporting and
 * closes the export sheet only after sharing returns, and the calling UI shares both states. As
 * suspend functions, they must be called from a coroutine.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AnimalEvent
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.MaintenanceSchedule

/**
 * csv export logic.
 */
internal suspend fun exportAnimalCsv(
    context: Context,
    animal: Animal,
    isExporting: MutableState<Boolean>,
    events: State<List<AnimalEvent>>,
    showExportSheet: MutableState<Boolean>,
) {
    isExporting.value = true
    val csvContent = ExportHelper.animalCsv(animal, events.value)
    // An animal named Daisy gives Daisy_record.csv.
    val filename = "${animal.name}_record.csv"
    val file = ExportHelper.writeCsvFile(context, csvContent, filename)
    ExportHelper.shareFile(context, file, "text/csv")
    isExporting.value = false
    showExportSheet.value = false
}

internal suspend fun exportEquipmentCsv(
    context: Context, eq: Equipment,
    isExporting: MutableState<Boolean>,
    faults: State<List<EquipmentFault>>,
    allParts: State<List<EquipmentPart>>,
    schedules: State<List<MaintenanceSchedule>>,
    showExportSheet: MutableState<Boolean>
) {
    isExporting.value = true
    val csv = ExportHelper.equipmentCsv(eq, faults.value, allParts.value, schedules.value)
    val file = ExportHelper.writeCsvFile(context, csv, "${eq.name}_record.csv")
    ExportHelper.shareFile(context, file, "text/csv")
    isExporting.value = false; showExportSheet.value = false
}

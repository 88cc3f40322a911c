/*
 * Produces the same exports as PDF. Each function sets isExporting, gets section data from
 * ExportHelper for the animal or equipment using the current values of the lists, passes it to
 * writePdfFile with a title built from the record's name, and shares the result as
 * application/pdf. It clears isExporting and closes the export sheet only after sharing returns.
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
 * pdf export logic.
 */
internal suspend fun exportAnimalPdf(
    context: Context,
    animal: Animal,
    isExporting: MutableState<Boolean>,
    events: State<List<AnimalEvent>>,
    showExportSheet: MutableState<Boolean>,
) {
    isExporting.value = true
    // For an animal named Daisy the title is Daisy Record. Unlike the CSV path, no file name is
    // built here, only a title.
    val title = "${animal.name} Record"
    val sections = ExportHelper.animalPdfSections(animal, events.value)
    val file = ExportHelper.writePdfFile(context, title, sections)
    ExportHelper.shareFile(context, file, "application/pdf")
    isExporting.value = false
    showExportSheet.value = false
}

internal suspend fun exportEquipmentPdf(
    context: Context, eq: Equipment,
    isExporting: MutableState<Boolean>,
    faults: State<List<EquipmentFault>>,
    allParts: State<List<EquipmentPart>>,
    schedules: State<List<MaintenanceSchedule>>,
    showExportSheet: MutableState<Boolean>
) {
    isExporting.value = true
    val sections = ExportHelper.equipmentPdfSections(eq, faults.value, allParts.value, schedules.value)
    val file = ExportHelper.writePdfFile(context, "${eq.name} Record", sections)
    ExportHelper.shareFile(context, file, "application/pdf")
    isExporting.value = false; showExportSheet.value = false
}

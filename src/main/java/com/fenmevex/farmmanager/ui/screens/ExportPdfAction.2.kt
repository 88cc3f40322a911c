package com.fenmevex.farmmanager.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.MaintenanceSchedule

private suspend fun exportPdfAction(
    context: Context, eq: Equipment,
    isExporting: MutableState<Boolean>,
    faults: State<List<EquipmentFault>>,
    allParts: State<List<EquipmentPart>>,
    schedules: State<List<MaintenanceSchedule>>,
    showExportSheet: MutableState<Boolean>
) {
    // Set before building the PDF so the screen can show progress; cleared after the share call.
    isExporting.value = true
    // State values are read once here, so later list changes do not reach this document.
    val sections = ExportHelper.equipmentPdfSections(eq, faults.value, allParts.value, schedules.value)
    // The title is the equipment name plus Record, e.g. Tractor gives Tractor Record.
    val file = ExportHelper.writePdfFile(context, "${eq.name} Record", sections)
    ExportHelper.shareFile(context, file, "application/pdf")
    isExporting.value = false; showExportSheet.value = false
}

package com.fenmevex.farmmanager.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AnimalEvent

/**
 * csv export logic.
 */
@Suppress("FunctionName")
internal suspend fun exportCsv(
    context: Context,
    animal: Animal,
    isExporting: MutableState<Boolean>,
    events: State<List<AnimalEvent>>,
    showExportSheet: MutableState<Boolean>,
) {
    // This stays true until sharing returns; if an ExportHelper call throws, neither reset below
    // runs.
    isExporting.value = true
    // Events are read once here, so later changes are not exported.
    val csvContent = ExportHelper.animalCsv(animal, events.value)
    // The animal name is used verbatim; "Bella" gives "Bella_record.csv".
    val filename = "${animal.name}_record.csv"
    val file = ExportHelper.writeCsvFile(context, csvContent, filename)
    ExportHelper.shareFile(context, file, "text/csv")
    isExporting.value = false
    showExportSheet.value = false
}

package com.fenmevex.farmmanager.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AnimalEvent

/**
 * pdf export logic.
 */
@Suppress("FunctionName")
internal suspend fun exportPdf(
    context: Context,
    animal: Animal,
    isExporting: MutableState<Boolean>,
    events: State<List<AnimalEvent>>,
    showExportSheet: MutableState<Boolean>,
) {
    // This stays true until sharing returns; if an ExportHelper call throws, neither reset below
    // runs.
    isExporting.value = true
    // The name is used verbatim; "Bella" gives "Bella Record".
    val title = "${animal.name} Record"
    // Events are read once here, so later changes are not exported.
    val sections = ExportHelper.animalPdfSections(animal, events.value)
    val file = ExportHelper.writePdfFile(context, title, sections)
    ExportHelper.shareFile(context, file, "application/pdf")
    isExporting.value = false
    showExportSheet.value = false
}

/*
 * Turns the tasks into PDF sections and writes them to a titled file, then shares it as
 * application/pdf. It then clears the exporting flag and hides the export sheet, in the same order
 * as the CSV export.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.Task

internal suspend fun exportTasksPdf(
    context: Context,
    filterLabel: String?,
    tasks: List<Task>,
    showExportSheet: MutableState<Boolean>,
    isExporting: MutableState<Boolean>,
) {
    setIsExporting(isExporting, true)
    val sections = ExportHelper.tasksPdfSections(tasks, filterLabel)
    // With a null filter label, the document title falls back to "Task List".
    val file = ExportHelper.writePdfFile(context, filterLabel ?: "Task List", sections)
    ExportHelper.shareFile(context, file, "application/pdf")
    setIsExporting(isExporting, false)
    setShowExportSheet(showExportSheet, false)
}

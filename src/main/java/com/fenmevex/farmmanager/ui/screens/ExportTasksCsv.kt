/*
 * Builds CSV text from the tasks, writes it to a file named after the filter, and opens a share
 * action for it as text/csv. After that it clears the exporting flag and hides the export sheet.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.ExportHelper
import com.fenmevex.farmmanager.data.Task

internal suspend fun exportTasksCsv(
    context: Context,
    filterLabel: String?,
    filter: String,
    tasks: List<Task>,
    showExportSheet: MutableState<Boolean>,
    isExporting: MutableState<Boolean>,
) {
    setIsExporting(isExporting, true)
    val csv = ExportHelper.tasksCsv(tasks, filterLabel)
    // A filter of "done" gives the file name tasks_done.csv.
    val file = ExportHelper.writeCsvFile(context, csv, "tasks_$filter.csv")
    ExportHelper.shareFile(context, file, "text/csv")
    setIsExporting(isExporting, false)
    setShowExportSheet(showExportSheet, false)
}

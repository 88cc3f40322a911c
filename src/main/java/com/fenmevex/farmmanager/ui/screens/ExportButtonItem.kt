/*
 * Shows a full-width outlined Export button as a lazy list item, and a click sets the shared
 * showExportSheet state to true.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The caller owns the state. The button, the sheet, and the export functions that later set it
 * back to false all read and write the same value.
 */
internal class ExportButtonItem(
    private val showExportSheet: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Opens the export sheet when the button is clicked; remember keeps the same click lambda
        // across recompositions.
        OutlinedButton(
            remember { { setShowExportSheet(showExportSheet, true) } },
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            content = { Text("Export") },
        )
    }
}

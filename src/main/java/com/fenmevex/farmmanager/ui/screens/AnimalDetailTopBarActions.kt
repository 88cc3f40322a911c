/*
 * Builds the actions on the right of the animal detail top bar: an edit button that calls onEdit,
 * and an overflow button that opens a dropdown whose one item starts export. The caller owns the
 * MutableState objects for menu and sheet visibility. These composables only flip those flags, and
 * the caller decides what the sheet shows.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * actions slot: edit button + export overflow menu.
 */
@Suppress("FunctionName", "LongParameterList")
@Composable
internal fun RowScope.AnimalDetailTopBarActions(
    onEdit: () -> Unit,
    showMenu: MutableState<Boolean>,
    showExportSheet: MutableState<Boolean>,
) {
    IconButton(onClick = onEdit) {
        Icon(Icons.Default.Edit, contentDescription = "Edit animal")
    }
    Box {
        // This only opens the menu. The DropdownMenu below reads the same state, so the menu
        // closes through dismissal or through the item click.
        IconButton(onClick = { showMenu.value = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = "Export")
        }
        DropdownMenu(
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
        ) {
            AnimalDetailExportMenuItems(showMenu, showExportSheet)
        }
    }
}

/** The overflow menu's one item: it closes the menu and opens the export sheet. */
@Composable
private fun AnimalDetailExportMenuItems(showMenu: MutableState<Boolean>, showExportSheet: MutableState<Boolean>) {
    DropdownMenuItem(
        text = { Text("Export record") },
        onClick = {
            showMenu.value = false
            showExportSheet.value = true
        },
    )
}

/*
 * Assembles the animal detail top app bar: the animal's name as the title, a back button that
 * calls onBack, and the actions row from AnimalDetailTopBarActions, which gets onEdit and both
 * visibility states unchanged.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.fenmevex.farmmanager.data.Animal

/**
 * main topbar composable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("FunctionName", "LongParameterList")
@Composable
internal fun AnimalDetailTopBarContent(
    animal: Animal,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    showMenu: MutableState<Boolean>,
    showExportSheet: MutableState<Boolean>,
) {
    // TopAppBar is experimental in Material 3, which is why the opt-in is needed. The actions slot
    // is a RowScope lambda, so the RowScope extension can be called there.
    TopAppBar(
        title = { AnimalDetailTitle(animal) },
        navigationIcon = { AnimalDetailNavigation(onBack) },
        actions = { AnimalDetailTopBarActions(onEdit, showMenu, showExportSheet) },
    )
}

@Composable
private fun AnimalDetailTitle(animal: Animal) {
    Text(animal.name)
}

@Composable
private fun AnimalDetailNavigation(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/*
 * Fills an exposed dropdown box for choosing how many hours before an event to be reminded. A
 * read-only field shows the label for the value in reminderHoursBefore, and reminderExpanded,
 * shared by the trailing icon, the menu and each item, controls whether the menu is open. Choosing
 * an item writes the new hours to the settings repository in a coroutine and closes the menu; the
 * field only shows a new label once reminderHoursBefore holds the saved value.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.fenmevex.farmmanager.data.SettingsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reminder box content: read-only [OutlinedTextField] plus [androidx.compose.material3.ExposedDropdownMenu]. */
internal class ReminderDropdownBoxContent(
    private val reminderLabels: Map<Int, String>,
    private val reminderHoursBefore: State<Int>,
    private val reminderExpanded: MutableState<Boolean>,
    private val reminderOptions: List<Int>,
    private val coroutineScope: CoroutineScope,
    private val repo: SettingsRepository,
) {
    @Composable
    operator fun invoke(boxScope: ExposedDropdownMenuBoxScope) {
        // An hour count with no entry in the map falls back to a fixed label, so a value of 5 with
        // a map holding only 24 shows "1 day before".
        val reminderLabel = reminderLabels[reminderHoursBefore.value] ?: "1 day before"
        // With onValueChange empty and the field read-only and disabled, its text cannot be typed
        // into.
        OutlinedTextField(
            value = reminderLabel,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { ReminderFieldLabel() },
            trailingIcon = {
                ReminderFieldTrailingIcon(reminderExpanded)
            },
            modifier =
                with(boxScope) {
                    // menuAnchor is a member of the box scope, hence with(boxScope); it places the
                    // menu relative to this field.
                    Modifier.fillMaxWidth().menuAnchor()
                },
        )
        // Dismissing the menu only collapses it and saves nothing.
        boxScope.ExposedDropdownMenu(
            expanded = reminderExpanded.value,
            onDismissRequest = { reminderExpanded.value = false },
        ) {
            ReminderOptionsMenuContent(
                reminderOptions = reminderOptions,
                coroutineScope = coroutineScope,
                repo = repo,
                reminderLabels = reminderLabels,
                reminderExpanded = reminderExpanded,
            )
        }
    }
}

@Composable
private fun ReminderFieldLabel() {
    Text("Remind me")
}

@Composable
private fun ReminderFieldTrailingIcon(reminderExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = reminderExpanded.value)
}

/** One item per option, in the given order; picking one stores its hours and closes the menu. */
@Composable
private fun ReminderOptionsMenuContent(
    reminderOptions: List<Int>,
    coroutineScope: CoroutineScope,
    repo: SettingsRepository,
    reminderLabels: Map<Int, String>,
    reminderExpanded: MutableState<Boolean>,
) {
    // Every option needs a key in reminderLabels, because getValue throws NoSuchElementException
    // for a missing one. The menu closes at once, while the save runs later in coroutineScope.
    reminderOptions.forEach { hours ->
        DropdownMenuItem(
            text = { Text(reminderLabels.getValue(hours)) },
            onClick = {
                coroutineScope.launch { repo.setReminderHoursBefore(hours) }
                reminderExpanded.value = false
            },
        )
    }
}

/*
 * Shows four single-line text fields bound to draft states owned by the caller, plus a button that
 * writes all four drafts to the settings repository. Typing only changes the drafts, and nothing
 * is stored until the button is pressed. The button starts one coroutine in the caller's scope, so
 * the saves run outside composition and last as long as that scope does.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.fenmevex.farmmanager.data.SettingsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Emits several sibling composables with no container of its own, so the parent's layout decides
 * how they are arranged.
 */
@Composable
internal fun FarmDetailsFields(
    farmerNameDraft: MutableState<String>,
    farmNameDraft: MutableState<String>,
    farmAddressDraft: MutableState<String>,
    farmPhoneDraft: MutableState<String>,
    scope: CoroutineScope,
    repo: SettingsRepository,
) {
    // Every keystroke goes straight into the draft, so the field always shows what the caller's
    // state holds.
    OutlinedTextField(
        value = farmerNameDraft.value,
        onValueChange = { farmerNameDraft.value = it },
        label = { Text("Farmer name") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = farmNameDraft.value,
        onValueChange = { farmNameDraft.value = it },
        label = { Text("Farm name") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = farmAddressDraft.value,
        onValueChange = { farmAddressDraft.value = it },
        label = { Text("Farm address") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = farmPhoneDraft.value,
        onValueChange = { farmPhoneDraft.value = it },
        label = { Text("Farm phone") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Button(
        onClick = {
            // Saves the drafts one after another in a single coroutine.
            scope.launch {
                // Drafts are read when the coroutine runs, not at click time; if one setter
                // throws, the setters after it never run.
                repo.setFarmerName(farmerNameDraft.value)
                repo.setFarmName(farmNameDraft.value)
                repo.setFarmAddress(farmAddressDraft.value)
                repo.setFarmPhone(farmPhoneDraft.value)
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Save farm details") }
}

/*
 * Zero-argument callback that stores the captured fault object in shared state, marking it as the
 * fault being edited.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.data.EquipmentFault

internal class EditFaultAction(
    private val fault: EquipmentFault,
    private val editingFault: MutableState<EquipmentFault?>
) : () -> Unit {
    override operator fun invoke() {
        editingFault.value = fault
    }

}

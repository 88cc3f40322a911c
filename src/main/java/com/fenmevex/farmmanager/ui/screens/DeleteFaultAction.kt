/*
 * Zero-argument callback that stores the captured fault object in shared state, marking it as
 * pending deletion.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.data.EquipmentFault

internal class DeleteFaultAction(
    private val fault: EquipmentFault,
    private val deletingFault: MutableState<EquipmentFault?>
) : () -> Unit {
    override operator fun invoke() {
        deletingFault.value = fault
    }

}

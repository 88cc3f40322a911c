/*
 * Zero-argument callback that writes the captured fault's id into shared state, marking which
 * fault a part is being added to.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.data.EquipmentFault

internal class AddPartAction(
    private val fault: EquipmentFault,
    private val addingPartToFaultId: MutableState<Int?>
) : () -> Unit {
    override operator fun invoke() {
        addingPartToFaultId.value = fault.id
    }

}

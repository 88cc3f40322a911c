package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.data.EquipmentFault

/**
 * A single shared id means at most one fault is expanded at a time.
 */
internal class ExpandFaultToggle(
    private val fault: EquipmentFault,
    private val expandedFaultId: MutableState<Int?>
) : () -> Unit {
    override operator fun invoke() {
        // Collapse if this fault is already expanded, otherwise expand it
        expandedFaultId.value =
            if (expandedFaultId.value == fault.id) null else fault.id
    }

}

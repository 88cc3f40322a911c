/*
 * A one-argument callback that writes whichever part it receives into the deletingPart state,
 * overwriting any earlier value.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.data.EquipmentPart

internal class DeletingPartSetter(
    private val deletingPart: MutableState<EquipmentPart?>,
) : (EquipmentPart) -> Unit {
    override fun invoke(part: EquipmentPart) {
        deletingPart.value = part
    }
}

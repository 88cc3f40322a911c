/*
 * A callback that flips a part's isOrdered flag and saves the changed copy through the part DAO,
 * inside a coroutine on the given scope.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.EquipmentPart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PartOrderedToggle(
    private val scope: CoroutineScope,
    private val db: AppDatabase,
) : (EquipmentPart) -> Unit {
    override fun invoke(part: EquipmentPart) {
        // The call returns at once, and the update runs later on the scope.
        scope.launch { db.equipmentPartDao().update(part.copy(isOrdered = !part.isOrdered)) }
    }
}

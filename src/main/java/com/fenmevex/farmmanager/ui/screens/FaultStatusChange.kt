/*
 * Callback taking a new status string that saves a copy of the captured fault with that status
 * through the DAO.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.EquipmentFault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FaultStatusChange(
    private val scope: CoroutineScope,
    private val db: AppDatabase,
    private val fault: EquipmentFault
) : (String) -> Unit {
    override operator fun invoke(newStatus: String) {
        // The update runs in a coroutine launched in the given scope, so invoke returns before the
        // write completes.
        scope.launch { db.equipmentFaultDao().update(fault.copy(status = newStatus)) }
    }

}

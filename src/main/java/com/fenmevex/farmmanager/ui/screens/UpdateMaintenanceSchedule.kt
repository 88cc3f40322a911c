/*
 * Saves edits to an existing maintenance schedule by writing a modified copy through the DAO's
 * update.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.MaintenanceSchedule

internal suspend fun updateMaintenanceSchedule(
    db: AppDatabase, existing: MaintenanceSchedule,
    task: String, interval: String, lastDone: String, nextDue: String, notes: String
) {
    // copy carries over equipmentId and every other field not named here from existing, so the
    // edit stays tied to the same equipment.
    db.maintenanceScheduleDao().update(existing.copy(task = task, intervalDescription = interval, lastDoneDate = lastDone, nextDueDate = nextDue, notes = notes))
}

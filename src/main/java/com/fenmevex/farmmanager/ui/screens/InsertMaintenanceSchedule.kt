/*
 * Builds a new maintenance schedule from plain field values and hands it to the DAO for insertion.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.MaintenanceSchedule

internal suspend fun insertMaintenanceSchedule(
    db: AppDatabase, equipmentId: Int, task: String, interval: String,
    lastDone: String, nextDue: String, notes: String
) {
    // Only the named fields are set, so any other constructor parameter keeps its default value;
    // the interval text is stored as intervalDescription.
    db.maintenanceScheduleDao().insert(MaintenanceSchedule(equipmentId = equipmentId, task = task, intervalDescription = interval, lastDoneDate = lastDone, nextDueDate = nextDue, notes = notes))
}

/*
 * Removes one stored maintenance schedule by passing the given entity straight to the DAO's
 * delete, suspending until it returns.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.MaintenanceSchedule

internal suspend fun deleteMaintenanceSchedule(db: AppDatabase, schedule: MaintenanceSchedule) {
    db.maintenanceScheduleDao().delete(schedule)
}

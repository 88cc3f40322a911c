/*
 * Room row for a recurring task on one equipment, with the interval and both dates stored as plain
 * text.
 */
package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "maintenance_schedules")
data class MaintenanceSchedule(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val equipmentId: Int,
    val task: String,
    val intervalDescription: String = "", // e.g. "Every 100 hours"
    val lastDoneDate: String = "",
    val nextDueDate: String = "",
    val notes: String = ""
)

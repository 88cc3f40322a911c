/*
 * Room row for a fault on one piece of equipment, with status "Open" and an empty creation date by
 * default.
 */
package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "equipment_faults")
data class EquipmentFault(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val equipmentId: Int,
    val description: String,
    val status: String = "Open",
    val createdDate: String = ""
)

/*
 * Room row for a part tied to both an equipment id and a fault id, with quantity 1 and not yet
 * ordered by default.
 */
package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "equipment_parts")
data class EquipmentPart(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val equipmentId: Int,
    val faultId: Int,
    val partName: String,
    val partNumber: String = "",
    val quantity: Int = 1,
    val notes: String = "",
    val isOrdered: Boolean = false
)

package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status is "Working", "Needs Repair" or any other text.
 */
@Entity(tableName = "equipment")
data class Equipment(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val type: String = "",
    val make: String = "",
    val model: String = "",
    val vin: String = "",
    val status: String = "Working",
    val notes: String = ""
)

package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Id 0 lets Room generate the key on insert.
 */
@Entity(tableName = "livestock")
data class Livestock(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val type: String,
    val count: Int = 1,
    val notes: String = ""
)

package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Id 0 lets Room generate the key on insert.
 */
@Entity(tableName = "livestock")
data class Animal(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val type: String,
    val count: Int = 1,
    val notes: String = "",
    val tagId: String = "",
    val breed: String = "",
    val sex: String = "",
    val dateOfBirth: String = "",
    val purchaseDate: String = "",
    val purchasePrice: String = "",
    val sireId: String = "",
    val damId: String = "",
    val imagePath: String = ""
)

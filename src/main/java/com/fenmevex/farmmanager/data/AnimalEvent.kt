package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "animal_events")
data class AnimalEvent(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val animalId: Int,
    val date: String,
    val type: String,
    val details: String = ""
)

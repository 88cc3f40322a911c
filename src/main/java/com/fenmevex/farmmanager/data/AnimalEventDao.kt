package com.fenmevex.farmmanager.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AnimalEventDao {
    @Query("SELECT * FROM animal_events WHERE animalId = :animalId ORDER BY date DESC")
    fun getEventsForAnimal(animalId: Int): Flow<List<AnimalEvent>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: AnimalEvent)

    @Query("SELECT * FROM animal_events")
    suspend fun getAll(): List<AnimalEvent>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<AnimalEvent>)
}

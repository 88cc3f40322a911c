/*
 * Room data access for the livestock table: the Flow queries re-emit whenever the table changes,
 * while the suspend calls run once and return.
 */
package com.fenmevex.farmmanager.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AnimalDao {
    @Query("SELECT * FROM livestock ORDER BY name ASC")
    fun getAll(): Flow<List<Animal>>

    /**
     * Emits null when no row has this id, and emits again after later writes.
     */
    @Query("SELECT * FROM livestock WHERE id = :id")
    fun getById(id: Int): Flow<Animal?>

    @Query("SELECT * FROM livestock")
    suspend fun getAllAsList(): List<Animal>

    /**
     * REPLACE deletes any row with the same id before inserting, so this also overwrites existing
     * animals.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(animal: Animal)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(animals: List<Animal>)

    @Update
    suspend fun update(animal: Animal)

    @Delete
    suspend fun delete(animal: Animal)
}

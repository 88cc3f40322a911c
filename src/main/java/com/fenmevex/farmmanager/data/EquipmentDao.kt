package com.fenmevex.farmmanager.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface EquipmentDao {
    @Query("SELECT * FROM equipment ORDER BY name ASC")
    fun getAll(): Flow<List<Equipment>>

    @Query("SELECT * FROM equipment WHERE id = :id")
    fun getById(id: Int): Flow<Equipment?>

    @Query("SELECT * FROM equipment")
    suspend fun getAllAsList(): List<Equipment>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(equipment: Equipment)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(equipment: List<Equipment>)

    @Update
    suspend fun update(equipment: Equipment)
}

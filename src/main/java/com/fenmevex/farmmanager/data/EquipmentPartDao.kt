/*
 * Room access to equipment_parts: one equipment's parts stream as a Flow sorted by name, alongside
 * single-row edits and a whole-table read, clear and bulk insert.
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
interface EquipmentPartDao {
    @Query("SELECT * FROM equipment_parts WHERE equipmentId = :equipmentId ORDER BY partName ASC")
    fun getPartsForEquipment(equipmentId: Int): Flow<List<EquipmentPart>>

    /**
     * REPLACE overwrites a row with the same id instead of failing, and id 0 gets a newly
     * generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(part: EquipmentPart)

    @Delete
    suspend fun delete(part: EquipmentPart)

    @Query("SELECT * FROM equipment_parts")
    suspend fun getAll(): List<EquipmentPart>

    @Query("DELETE FROM equipment_parts")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(parts: List<EquipmentPart>)

    @Update
    suspend fun update(part: EquipmentPart)
}

/*
 * Room access to equipment_faults: a per-equipment Flow for display, single-row edits, and a
 * whole-table read, clear and bulk insert.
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
interface EquipmentFaultDao {
    /**
     * createdDate is compared as text, so newest-first holds only for sortable date strings, and
     * empty dates come last.
     */
    @Query("SELECT * FROM equipment_faults WHERE equipmentId = :equipmentId ORDER BY createdDate DESC")
    fun getFaultsForEquipment(equipmentId: Int): Flow<List<EquipmentFault>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(fault: EquipmentFault)

    @Update
    suspend fun update(fault: EquipmentFault)

    @Delete
    suspend fun delete(fault: EquipmentFault)

    @Query("SELECT * FROM equipment_faults")
    suspend fun getAll(): List<EquipmentFault>

    /**
     * Call this before insertAll to replace the table, because REPLACE alone keeps rows whose ids
     * are missing from the list.
     */
    @Query("DELETE FROM equipment_faults")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(faults: List<EquipmentFault>)
}

/*
 * Room access to maintenance_schedules: one equipment's tasks stream as a Flow, with single-row
 * edits and a whole-table read, clear and bulk insert.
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
interface MaintenanceScheduleDao {
    /**
     * nextDueDate sorts as text, so a schedule with no due date ("") comes before every dated one.
     */
    @Query("SELECT * FROM maintenance_schedules WHERE equipmentId = :equipmentId ORDER BY nextDueDate ASC")
    fun getSchedulesForEquipment(equipmentId: Int): Flow<List<MaintenanceSchedule>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(schedule: MaintenanceSchedule)

    /**
     * Update and delete match by primary key, and an id with no row changes nothing.
     */
    @Update
    suspend fun update(schedule: MaintenanceSchedule)

    @Delete
    suspend fun delete(schedule: MaintenanceSchedule)

    @Query("SELECT * FROM maintenance_schedules")
    suspend fun getAll(): List<MaintenanceSchedule>

    @Query("DELETE FROM maintenance_schedules")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(schedules: List<MaintenanceSchedule>)
}

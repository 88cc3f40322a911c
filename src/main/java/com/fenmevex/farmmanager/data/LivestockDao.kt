package com.fenmevex.farmmanager.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface LivestockDao {
    /**
     * This Flow emits again on any livestock change, and ORDER BY name is case-sensitive.
     */
    @Query("SELECT * FROM livestock ORDER BY name ASC")
    fun getAll(): Flow<List<Livestock>>

    /**
     * REPLACE overwrites by id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(livestock: Livestock)

    @Update
    suspend fun update(livestock: Livestock)

    @Delete
    suspend fun delete(livestock: Livestock)
}

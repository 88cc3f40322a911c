/*
 * Room access to feed_inventory: getAll streams rows by name and re-emits on change, while the
 * suspend list, clear and bulk insert run once.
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
interface FeedDao {
    @Query("SELECT * FROM feed_inventory ORDER BY name ASC")
    fun getAll(): Flow<List<Feed>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(feed: Feed)

    @Update
    suspend fun update(feed: Feed)

    @Delete
    suspend fun delete(feed: Feed)

    @Query("SELECT * FROM feed_inventory")
    suspend fun getAllAsList(): List<Feed>

    /**
     * Pair this with insertAll to restore the table exactly, since without it rows absent from the
     * list survive.
     */
    @Query("DELETE FROM feed_inventory")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(feed: List<Feed>)
}

/*
 * Room row for a feed stock item, where quantity is free text and not a number.
 */
package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "feed_inventory")
data class Feed(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val quantity: String,
    val unit: String,
    val notes: String = ""
)

package com.fenmevex.farmmanager.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * dueDate is a yyyy-MM-dd string, or blank when the task has no date.
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val category: String = "",
    val dueDate: String = "",
    val priority: String = "Medium",
    val isCompleted: Boolean = false,
    val projectId: Int? = null
)

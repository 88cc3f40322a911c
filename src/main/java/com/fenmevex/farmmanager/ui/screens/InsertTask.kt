/*
 * Builds a new Task from the form's field values and inserts it through the DAO. The projectId
 * argument may be null.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.TaskDao

internal suspend fun insertTask(
    dao: TaskDao,
    title: String,
    category: String,
    dueDate: String,
    priority: String,
    projectId: Int?,
) {
    dao.insert(
        Task(
            title = title,
            category = category,
            dueDate = dueDate,
            priority = priority,
            projectId = projectId,
        ),
    )
}

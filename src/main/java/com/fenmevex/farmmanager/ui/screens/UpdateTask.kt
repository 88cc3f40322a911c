/*
 * Saves edits to an existing task by copying it with the new values and passing the copy to the
 * DAO. Fields not named in copy keep their old values.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.TaskDao

internal suspend fun updateTask(
    dao: TaskDao,
    task: Task,
    title: String,
    category: String,
    dueDate: String,
    priority: String,
    projectId: Int?,
) {
    dao.update(
        task.copy(
            title = title,
            category = category,
            dueDate = dueDate,
            priority = priority,
            projectId = projectId,
        ),
    )
}

package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.TaskDao

/**
 * Deletes the given task through dao.delete; must run in a coroutine.
 */
private suspend fun deleteTask(
    dao: TaskDao,
    task: Task,
) {
    dao.delete(task)
}

/*
 * Deletes one task through the DAO, and wraps that call as a coroutine body so a click handler can
 * launch it on its own scope.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.TaskDao
import kotlinx.coroutines.CoroutineScope

private suspend fun deleteTask(
    dao: TaskDao,
    task: Task,
) {
    dao.delete(task)
}

/** The coroutine body that [TaskDeleteClick] launches. */
internal fun deleteTaskBlock(task: Task, dao: TaskDao): suspend CoroutineScope.() -> Unit = { deleteTask(dao, task) }

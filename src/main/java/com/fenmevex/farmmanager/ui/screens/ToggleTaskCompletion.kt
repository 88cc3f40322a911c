/*
 * Flips a task's completed flag and saves the copied task through the DAO.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.TaskDao

suspend fun toggleTaskCompletion(dao: TaskDao, task: Task) {
    dao.update(task.copy(isCompleted = !task.isCompleted))
}

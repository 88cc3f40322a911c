package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.data.TaskDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs as a click handler that launches one task's deletion on the given scope, so the click
 * returns without waiting for the delete.
 */
internal class TaskDeleteClick(
    private val scope: CoroutineScope,
    private val task: Task,
    private val dao: TaskDao,
) : () -> Unit {

    override fun invoke() {
        scope.launch(block = deleteTaskBlock(task, dao))
    }
}

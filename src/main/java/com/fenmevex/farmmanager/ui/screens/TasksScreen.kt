/*
 * Shows a filtered, editable task list with an export sheet and, on the "today" filter, a live
 * water-timer card. Tasks come from a Room Flow collected as Compose state and are filtered in
 * memory against today's date string on each recomposition. Check, delete and dialog saves launch
 * DAO writes on the screen's coroutine scope. The list then redraws when the Flow emits again. The
 * export sheet's open and busy flags are MutableState holders, so the export functions can set
 * them as they run.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.data.Task
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes into the given state holder, so any composable reading it recomposes.
 */
internal fun setIsExporting(isExporting: MutableState<Boolean>, value: Boolean) {
    isExporting.value = value
}

internal fun setShowExportSheet(showExportSheet: MutableState<Boolean>, value: Boolean) {
    showExportSheet.value = value
}

/**
 * Tasks of route tasks/{filter}: "today" and "overdue" follow the dashboard's rules (open tasks
 * due today; open tasks with a date before today), any other filter lists every task.
 */
@Composable
fun TasksScreen(filter: String) {
    val context = LocalContext.current
    // The DAO and settings repository are remembered so that recomposition does not recreate them.
    val dao = remember { AppDatabase.getDatabase(context).taskDao() }
    val repo = remember { SettingsRepository(context) }
    val scope = rememberCoroutineScope()
    // The Flow itself is remembered so collectAsState keeps one subscription. Until the first
    // emission the list is empty, so "No tasks" can show briefly.
    val allTasks by remember { dao.getAllTasks() }.collectAsState(initial = emptyList())
    // An end time of 0 is always in the past, so the countdown loop below does not run.
    val waterTimerEndTime by repo.waterTimerEndTime.collectAsState(initial = 0L)
    val showExportSheet = remember { mutableStateOf(false) }
    val isExporting = remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<Task?>(null) }

    // Year-month-day with zero padding compares character by character in calendar order, which is
    // what makes the plain string "<" in the overdue filter correct.
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    // The overdue filter skips blank dates, so an undated task, or one with only spaces, is never
    // overdue.
    val tasks = when (filter) {
        "today" -> allTasks.filter { !it.isCompleted && it.dueDate == today }
        "overdue" -> allTasks.filter { !it.isCompleted && it.dueDate.isNotBlank() && it.dueDate < today }
        else -> allTasks
    }
    val filterLabel = when (filter) {
        "today" -> "Due Today"
        "overdue" -> "Overdue Tasks"
        else -> "All Tasks"
    }

    // The same countdown as the dashboard's water card.
    var waterRunning by remember { mutableStateOf(false) }
    var remainingSeconds by remember { mutableLongStateOf(0L) }
    // Keyed on the end time, so starting or stopping the timer restarts this loop. Each pass
    // recomputes the seconds left. For example, an end 125,500 ms ahead gives 125 s.
    LaunchedEffect(waterTimerEndTime) {
        while (waterTimerEndTime > System.currentTimeMillis()) {
            waterRunning = true
            remainingSeconds = (waterTimerEndTime - System.currentTimeMillis()) / 1000
            delay(1000)
        }
        // Reached once the end time has passed or was never set, which resets the card to not
        // running.
        waterRunning = false
        remainingSeconds = 0L
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (filter == "today") {
                // Minutes and zero-padded seconds: 125 s gives "2:05". TodayWaterCardItem returns
                // the item content, which is invoked here with the lazy item scope.
                item { TodayWaterCardItem(waterRunning, scope, repo, "%d:%02d".format(remainingSeconds / 60, remainingSeconds % 60))(this) }
            }
            item { ExportButtonItem(showExportSheet)(this) }
            // The empty message sits below the export button, so exporting is offered even when
            // the list is empty.
            if (tasks.isEmpty()) item { Text("No tasks", fontSize = 16.sp) }
            // Keying rows by id keeps each row's state with its task when the list reorders or
            // shrinks.
            items(tasks, key = { it.id }) { task ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = task.isCompleted,
                            onCheckedChange = { scope.launch { toggleTaskCompletion(dao, task) } },
                        )
                        // Tapping the text opens the edit dialog for this task; the checkbox and
                        // delete button keep their own clicks.
                        Column(Modifier.weight(1f).clickable { editing = task }) {
                            Text(
                                task.title,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null,
                            )
                            // Blank parts are dropped before joining. For example, priority
                            // "High", a blank category and a due date d give "High · Due d".
                            val sub = listOf(task.priority, task.category, task.dueDate.takeIf { it.isNotBlank() }?.let { "Due $it" } ?: "")
                            Text(sub.filter { it.isNotBlank() }.joinToString(" · "), fontSize = 14.sp)
                        }
                        // TaskDeleteClick builds the click handler from the scope, task and DAO.
                        IconButton(onClick = TaskDeleteClick(scope, task, dao)) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete ${task.title}")
                        }
                    }
                }
            }
        }
        // A new Task with a blank title opens the dialog; the dialog below treats id 0 as a new
        // task.
        FloatingActionButton(
            onClick = { editing = Task(title = "") },
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { Icon(Icons.Default.Add, contentDescription = "Add task") }
    }

    // The four dialog values come back in label order, and index 3 (Priority) is picked from High,
    // Medium or Low.
    editing?.let { task ->
        FieldsDialog(
            title = if (task.id == 0) "Add Task" else "Edit Task",
            labels = listOf("Title", "Category", "Due date (yyyy-MM-dd)", "Priority"),
            initial = listOf(task.title, task.category, task.dueDate, task.priority),
            onDismiss = { editing = null },
            choices = mapOf(3 to listOf("High", "Medium", "Low")),
        ) { (title, category, dueDate, priority) ->
            scope.launch {
                // New tasks get a null project, while edits keep the task's existing projectId.
                if (task.id == 0) insertTask(dao, title, category, dueDate, priority, null)
                else updateTask(dao, task, title, category, dueDate, priority, task.projectId)
            }
            // The dialog closes at once, without waiting for the launched write to finish.
            editing = null
        }
    }

    // CSV export gets the raw filter as well as its label, PDF export gets only the label, and
    // both get the already-filtered task list and the two state holders.
    if (showExportSheet.value) {
        ExportSheet(
            title = "Export $filterLabel",
            isExporting = isExporting.value,
            onExport = { scope.launch { exportTasksCsv(context, filterLabel, filter, tasks, showExportSheet, isExporting) } },
            onShare = { scope.launch { exportTasksPdf(context, filterLabel, tasks, showExportSheet, isExporting) } },
            onDismiss = { showExportSheet.value = false },
        )
    }
}

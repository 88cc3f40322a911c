/*
 * Renders the farm's home dashboard from live task and equipment lists in the app database and
 * from stored settings, and runs a five-minute water timer. DashboardScreen collects these
 * sources, derives due-today, overdue, open, per-category and needs-repair subsets, and passes
 * them either to a tile launcher or to a scrolling overview, depending on the stored dashboard
 * style. The timer's shared state is the end time kept in SettingsRepository. Starting writes that
 * end time and schedules a WaterTimerReceiver alarm, stopping cancels the alarm and writes 0, and
 * the on-screen countdown is derived from the stored value.
 */
package com.fenmevex.farmmanager.ui.screens

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.fenmevex.farmmanager.WaterTimerReceiver
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.data.Task
import com.fenmevex.farmmanager.navigateTab
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Recomposes whenever any collected flow emits, and the derived lists below are recalculated on
 * each recomposition rather than cached. Until the first emission, the initial values mean no
 * tasks, no equipment, no running timer, the overview style and a blank farm name.
 */
@Composable
fun DashboardScreen(navController: NavController) {
    val context = LocalContext.current
    // remember keeps one database handle and one repository across recompositions; without it,
    // each recomposition would call getDatabase and construct a new SettingsRepository.
    val db = remember { AppDatabase.getDatabase(context) }
    val repo = remember { SettingsRepository(context) }

    val tasks by db.taskDao().getAllTasks().collectAsState(initial = emptyList())
    val allEquipment by db.equipmentDao().getAll().collectAsState(initial = emptyList())
    val waterTimerEndTime by repo.waterTimerEndTime.collectAsState(initial = 0L)
    val dashboardStyle by repo.dashboardStyle.collectAsState(initial = "overview")
    val farmName by repo.farmName.collectAsState(initial = "")
    val scope = rememberCoroutineScope()

    // Computed on each recomposition, so the today and overdue split follows the device date at
    // the time of the latest recomposition.
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    val incomplete = tasks.filter { !it.isCompleted }
    val dueToday = incomplete.filter { it.dueDate == today }
    // Overdue relies on plain string comparison: with zero-padded year-month-day strings,
    // character order equals date order, so a due date in month 09 sorts before month 10 of the
    // same year. Blank due dates are excluded so that undated tasks never count as overdue.
    val overdue = incomplete.filter { it.dueDate.isNotBlank() && it.dueDate < today }
    // Blank categories are folded into one "Uncategorized" group. groupBy keeps keys in the order
    // each category first appears in the task list, and that is the order the overview shows them
    // in.
    val byCategory = incomplete.groupBy { it.category.ifBlank { "Uncategorized" } }
    // Matches the status text exactly, so a status that differs in case or spacing is not counted.
    val needsRepair = allEquipment.filter { it.status == "Needs Repair" }

    // Water timer state — ticks every second while running
    var isTimerActive by remember { mutableStateOf(false) }
    // Seconds left, held as a Long so it can be taken straight from the millisecond difference.
    var remainingSeconds by remember { mutableLongStateOf(0L) }

    // The effect is keyed on the stored end time, so saving a new end time restarts the countdown.
    // Integer division truncates, so 299_500 ms left shows as 299 s. When the end time passes or
    // is cleared to 0, the loop exits, the timer shows as stopped and the count resets.
    LaunchedEffect(waterTimerEndTime) {
        while (waterTimerEndTime > System.currentTimeMillis()) {
            isTimerActive = true
            // Recomputed from the clock on each pass instead of being decremented, so drift in
            // delay does not build up over the countdown.
            remainingSeconds = (waterTimerEndTime - System.currentTimeMillis()) / 1000
            delay(1000)
        }
        isTimerActive = false
        remainingSeconds = 0L
    }

    // Registered unconditionally because a launcher has to be created during composition; it is
    // launched only on API 33 and above, when the timer starts.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { /* timer works regardless of outcome */ }

    // Any style value other than "launcher", including the initial "overview", selects the
    // overview layout.
    if (dashboardStyle == "launcher") {
        // The launcher layout receives only counts and has no timer controls, so the timer cannot
        // be started or stopped from it.
        LauncherDashboard(
            navController = navController,
            farmName = farmName,
            overdueCount = overdue.size,
            needsRepairCount = needsRepair.size
        )
    } else {
        // The timer callbacks passed here do the same two steps as startWaterTimer(repo) and
        // stopWaterTimer(repo) below: persist the end time (or 0) and schedule (or cancel) the
        // alarm. Saving runs in a coroutine, so the countdown starts once the settings flow emits
        // the new value.
        OverviewDashboard(
            navController = navController,
            dueToday = dueToday,
            overdue = overdue,
            incomplete = incomplete,
            byCategory = byCategory,
            needsRepair = needsRepair,
            isTimerActive = isTimerActive,
            remainingSeconds = remainingSeconds,
            onStartTimer = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The request is fired before scheduling and its result is ignored. The end
                    // time is saved and the alarm set in the same click whether or not
                    // notifications are granted.
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                // Five minutes from now
                val endTime = System.currentTimeMillis() + 300_000L
                scope.launch { repo.setWaterTimerEndTime(endTime) }
                startWaterTimer(context, endTime)
            },
            onStopTimer = {
                cancelWaterTimer(context)
                scope.launch { repo.setWaterTimerEndTime(0L) }
            }
        )
    }
}

// ── Launcher mode ─────────────────────────────────────────────────────────────

@Composable
private fun LauncherDashboard(
    navController: NavController,
    farmName: String,
    overdueCount: Int,
    needsRepairCount: Int
) {
    // Declared locally because only this composable uses it; badge defaults to 0, which keeps the
    // badge hidden.
    data class LaunchItem(val label: String, val icon: ImageVector, val route: String, val badge: Int = 0)

    val green = Color(0xFF2E7D32)
    // Rebuilt on every recomposition from the current counts. Tasks and Field Work both open the
    // same "tasks/all" route, and only Tasks carries the overdue badge.
    val items = listOf(
        LaunchItem("Livestock", Icons.Filled.Pets, "livestock"),
        LaunchItem("Tasks", Icons.Filled.Assignment, "tasks/all", badge = overdueCount),
        LaunchItem("Equipment", Icons.Filled.Build, "equipment_list", badge = needsRepairCount),
        LaunchItem("Feed", Icons.Filled.Grass, "feed"),
        LaunchItem("Settings", Icons.Filled.Settings, "settings"),
        LaunchItem("Field Work", Icons.Filled.Agriculture, "tasks/all")
    )

    Column(modifier = Modifier.fillMaxSize()) {
        /**
         * Two fixed columns, and aspectRatio(1f) on each card makes the tiles square, so the six
         * items form three rows.
         */
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .background(green)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each tile navigates through navigateTab using its own route.
            items(items) { item ->
                Card(
                    onClick = { navController.navigateTab(item.route) },
                    modifier = Modifier.aspectRatio(1f),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The badge slot renders nothing for a zero count, so only positive counts
                        // appear.
                        BadgedBox(
                            badge = {
                                if (item.badge > 0) {
                                    Badge { Text(item.badge.toString()) }
                                }
                            }
                        ) {
                            Icon(
                                item.icon,
                                contentDescription = item.label,
                                tint = green,
                                modifier = Modifier.size(48.dp)
                            )
                        }
                        Text(item.label, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = green)
                    }
                }
            }
        }
    }
}

// ── Overview mode ─────────────────────────────────────────────────────────────

@Composable
private fun OverviewDashboard(
    navController: NavController,
    dueToday: List<Task>,
    overdue: List<Task>,
    incomplete: List<Task>,
    byCategory: Map<String, List<Task>>,
    needsRepair: List<Equipment>,
    isTimerActive: Boolean,
    remainingSeconds: Long,
    onStartTimer: () -> Unit,
    onStopTimer: () -> Unit
) {
    // verticalScroll makes the whole column scroll, so the per-item lists below are composed
    // eagerly rather than lazily: every repair, category, due and overdue row is built at once.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Water Timer Card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (isTimerActive) Color(0xFF1565C0)
                else MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The title and text colours flip with isTimerActive so they stay readable on the
                // blue running background and on the surfaceVariant idle one.
                Text(
                    text = if (isTimerActive) "Water Running" else "Water Timer",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = if (isTimerActive) Color.White
                    else MaterialTheme.colorScheme.onSurfaceVariant
                )

                if (isTimerActive) {
                    // Splits the whole seconds for display. For example, 299 s gives 4 and 59,
                    // shown as "4:59 remaining", with %02d padding seconds below 10.
                    val minutes = remainingSeconds / 60
                    val seconds = remainingSeconds % 60
                    Text(
                        text = "%d:%02d remaining".format(minutes, seconds),
                        fontSize = 32.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                    // Stop only calls back. The card switches back to Start when the parent clears
                    // isTimerActive after the stored end time changes.
                    Button(
                        onClick = onStopTimer,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828))
                    ) {
                        Text(text = "  Stop Timer")
                    }
                } else {
                    Button(onClick = onStartTimer, modifier = Modifier.fillMaxWidth()) {
                        Text(text = "  Start Timer (5 min)")
                    }
                }
            }
        }

        // Stat cards — Due Today / Overdue / Open
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each card takes an equal third of the row via weight(1f) and opens the tasks tab
            // through its own route.
            StatCard(
                label = "Due Today",
                count = dueToday.size,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f)
            ) { navController.navigateTab("tasks/today") }

            // Overdue turns red only when its list is non-empty; otherwise it matches the other
            // cards.
            StatCard(
                label = "Overdue",
                count = overdue.size,
                color = if (overdue.isEmpty()) MaterialTheme.colorScheme.primary else Color(0xFFC62828),
                modifier = Modifier.weight(1f)
            ) { navController.navigateTab("tasks/overdue") }

            StatCard(
                label = "Open Tasks",
                count = incomplete.size,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f)
            ) { navController.navigateTab("tasks/all") }
        }

        // Equipment needing repair
        if (needsRepair.isNotEmpty()) {
            Text(
                "Needs Repair",
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFFC62828)
            )
            // Repair rows open the equipment detail route built from the item's id, using navigate
            // rather than navigateTab.
            needsRepair.forEach { item ->
                EquipmentRepairRow(item) { navController.navigate("equipment/${item.id}") }
            }
        }

        // Category breakdown
        if (byCategory.isNotEmpty()) {
            Text("By Category", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            // Shows one row per category with its count of incomplete tasks, in the map's
            // iteration order.
            byCategory.forEach { (cat, catTasks) ->
                CategoryRow(cat, catTasks.size)
            }
        }

        // Due today preview
        if (dueToday.isNotEmpty()) {
            Text("Due Today", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            // Lists every task due today in full; the preview has no cap on its length.
            dueToday.forEach { TaskSummaryRow(it) }
        }

        // Overdue preview
        if (overdue.isNotEmpty()) {
            Text("Overdue", fontSize = 20.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFFC62828))
            // Lists every overdue task in full, in the order of the collected task list.
            overdue.forEach { TaskSummaryRow(it) }
        }
    }
}

// ── Water timer helpers ───────────────────────────────────────────────────────

fun startWaterTimer(context: Context, endTime: Long) {
    // Schedules a wake-up broadcast to WaterTimerReceiver for the given wall-clock end time, in
    // milliseconds.
    val am = context.getSystemService(AlarmManager::class.java)
    val intent = Intent(context, WaterTimerReceiver::class.java)
    // Request code 0 and an identical intent make this PendingIntent match the one
    // cancelWaterTimer builds, so cancel finds it. Scheduling again with a matching PendingIntent
    // replaces the earlier alarm, so only one water alarm is pending at a time.
    val pending = PendingIntent.getBroadcast(
        context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // On API 31 and above, a 60 s window starting 30 s early is used: for an end time five
        // minutes away, the alarm may fire anywhere from 270 s to 330 s after the start. Older
        // versions fire exactly at the end time, even when idle.
        am.setWindow(AlarmManager.RTC_WAKEUP, endTime - 30_000L, 60_000L, pending)
    } else {
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endTime, pending)
    }
}

/** What the dashboard's Start does, for the drawer and the tasks "today" card: five minutes from now. */
suspend fun startWaterTimer(repo: SettingsRepository) {
    val endTime = System.currentTimeMillis() + 300_000L
    repo.setWaterTimerEndTime(endTime)
    startWaterTimer(repo.context, endTime)
}

/**
 * Cancels the alarm before clearing the stored end time. The cleared value of 0 is what ends the
 * dashboard's countdown loop.
 */
suspend fun stopWaterTimer(repo: SettingsRepository) {
    cancelWaterTimer(repo.context)
    repo.setWaterTimerEndTime(0L)
}

fun cancelWaterTimer(context: Context) {
    val am = context.getSystemService(AlarmManager::class.java)
    val intent = Intent(context, WaterTimerReceiver::class.java)
    // Needs the same intent, request code and flags as startWaterTimer so that this PendingIntent
    // matches the scheduled one.
    val pending = PendingIntent.getBroadcast(
        context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    am.cancel(pending)
}

// ── Shared composables ────────────────────────────────────────────────────────

@Composable
fun StatCard(
    label: String,
    count: Int,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // clickable wraps the whole card, so the tap target covers both the count and the label. The
    // text is always white, so the colour passed in needs to contrast with it.
    Card(
        modifier = modifier.clickable { onClick() },
        colors = CardDefaults.cardColors(containerColor = color)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                count.toString(),
                fontSize = 32.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            Text(label, fontSize = 16.sp, color = Color.White)
        }
    }
}

@Composable
fun EquipmentRepairRow(equipment: Equipment, onClick: () -> Unit = {}) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE))
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(equipment.name, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                // Joins only the non-blank fields. For example, type "Tractor", a blank make and
                // model "5075" give "Tractor · 5075", and the subtitle is left out when all three
                // are blank.
                val sub = listOf(equipment.type, equipment.make, equipment.model).filter { it.isNotBlank() }.joinToString(" · ")
                if (sub.isNotBlank()) Text(sub, fontSize = 16.sp)
            }
            Text(
                "View →",
                fontSize = 14.sp,
                color = Color(0xFFC62828),
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
fun CategoryRow(category: String, count: Int) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) lets a long category name take the free width and wrap, keeping the count
            // at the right.
            Text(category, fontSize = 16.sp, modifier = Modifier.weight(1f))
            Text(
                "$count open",
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

@Composable
fun TaskSummaryRow(task: Task) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(task.title, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // Blank categories read "No category" here, whereas the dashboard's grouping labels
            // them "Uncategorized".
            Text(
                "${task.priority} priority · ${task.category.ifBlank { "No category" }}",
                fontSize = 16.sp
            )
        }
    }
}

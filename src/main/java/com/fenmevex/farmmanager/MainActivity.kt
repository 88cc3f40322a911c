/*
 * Hosts the app's whole Compose UI: the activity applies the theme and shows either a blocking
 * screen or the main shell, chosen by comparing the build's version code with a minimum.
 * FarmManagerApp owns all shared state. It collects farm, farmer, water-timer and dashboard-style
 * values from a SettingsRepository, derives the top-bar title from the current route, and wraps
 * the navigation content in a modal drawer and scaffold. AppDrawer holds no state of its own. Its
 * navigation entries close the drawer and go through navigateTab, while its export, timer and help
 * entries call back into FarmManagerApp, which flips flags that show the export sheet or the email
 * dialogs.
 */
package com.fenmevex.farmmanager

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Agriculture
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Grass
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.ui.screens.ExportSheet
import com.fenmevex.farmmanager.ui.screens.shareFarmData
import com.fenmevex.farmmanager.ui.screens.startWaterTimer
import com.fenmevex.farmmanager.ui.screens.stopWaterTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Force-update gate: minimum supported version code.
const val MIN_VERSION_CODE = 1

/**
 * Single entry activity; everything it shows is composed inside setContent, so configuration
 * changes rebuild it from remembered and repository-backed state.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // BuildConfig values are fixed at build time, so this branch picks the same screen
                // on every recomposition of a given build.
                if (BuildConfig.VERSION_CODE < MIN_VERSION_CODE) ForceUpdateScreen() else FarmManagerApp()
            }
        }
    }
}

/**
 * Fills the screen with the theme background and draws nothing on it, so no part of the app can be
 * reached from here.
 */
@Composable
fun ForceUpdateScreen() {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {}
}

/**
 * Opt-in is required because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FarmManagerApp() {
    val context = LocalContext.current
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The route is null until the nav graph has a current destination; the title logic below then
    // falls through to "FarmManager".
    val currentRoute = navBackStackEntry?.destination?.route

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // remember keeps one repository and one database handle for as long as this composable stays
    // composed, instead of creating new ones on every recomposition.
    val repo = remember { SettingsRepository(context) }
    val db = remember { AppDatabase.getDatabase(context) }

    // These initial values show until each flow emits, so at first launch the title reads
    // "FarmManager" and the drawer header "My Farm" for a moment.
    val farmName by repo.farmName.collectAsState(initial = "")
    val farmerName by repo.farmerName.collectAsState(initial = "")
    val waterTimerEndTime by repo.waterTimerEndTime.collectAsState(initial = 0L)
    val dashboardStyle by repo.dashboardStyle.collectAsState(initial = "overview")
    // Turns false when the clock passes the end time or the end time is cleared. While the flow
    // still holds its initial 0L, it is always false.
    var isTimerActive by remember { mutableStateOf(false) }
    // Keyed on the end time: a new value cancels the running loop and starts another. With an end
    // time 5000 ms ahead, the loop sets true about five times one second apart, then false.
    // Because it checks only once a second, the flag can stay true for up to a second after the
    // end time.
    LaunchedEffect(waterTimerEndTime) {
        while (waterTimerEndTime > System.currentTimeMillis()) {
            isTimerActive = true
            delay(1000)
        }
        isTimerActive = false
    }

    // Export sheet hoisted up here so the drawer's export item can open it directly.
    var showExportSheet by remember { mutableStateOf(false) }
    // Passed into ExportSheet and changed by the export and share coroutines through a setter, so
    // the sheet can show that work is in progress.
    var isExporting by remember { mutableStateOf(false) }

    // Feature request & bug report dialogs
    var showFeatureDialog by remember { mutableStateOf(false) }
    var showBugDialog by remember { mutableStateOf(false) }
    var featureText by remember { mutableStateOf("") }
    var bugText by remember { mutableStateOf("") }

    // Title for the top bar based on route
    val isLauncherDashboard = currentRoute == "dashboard" && dashboardStyle == "launcher"
    // Matched against the route pattern, so prefix checks cover routes with arguments. A route
    // such as "tasks/{filter}" gives "Tasks", and any "equipment/…" detail route gives
    // "Equipment". The dashboard shows the farm name when it is not blank.
    val screenTitle = when {
        currentRoute == "dashboard" -> farmName.takeIf { it.isNotBlank() } ?: "FarmManager"
        currentRoute?.startsWith("tasks") == true -> "Tasks"
        currentRoute == "livestock" -> "Livestock"
        currentRoute == "equipment_list" || currentRoute?.startsWith("equipment/") == true -> "Equipment"
        currentRoute == "feed" -> "Feed"
        currentRoute == "farm" -> "Farm"
        currentRoute == "settings" -> "Settings"
        else -> "FarmManager"
    }

    // The timer callbacks launch repository writes in the remembered scope, which is cancelled
    // when FarmManagerApp leaves the composition.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            AppDrawer(
                navController      = navController,
                drawerState        = drawerState,
                scope              = scope,
                farmName           = farmName,
                farmerName         = farmerName,
                isTimerActive      = isTimerActive,
                onStartTimer       = { scope.launch { startWaterTimer(repo) } },
                onStopTimer        = { scope.launch { stopWaterTimer(repo) } },
                onExportAll        = { showExportSheet = true },
                onFeatureRequest   = { showFeatureDialog = true },
                onBugReport        = { showBugDialog = true },
            )
        }
    ) {
        // The scaffold's inner padding goes to the nav content so screens sit below the top bar;
        // with the bar hidden, it carries only the remaining insets.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                if (!isLauncherDashboard) {
                    TopAppBar(
                        title = { Text(screenTitle) },
                        navigationIcon = {
                            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                                Icon(Icons.Default.Menu, contentDescription = null)
                            }
                        },
                    )
                }
            },
        ) { padding ->
            FarmManagerNavContent(navController, padding)
        }
    }

    // Export sheet
    if (showExportSheet) {
        // The positional arguments are the title, the busy flag, the export action, the share
        // action and the dismiss action. Export and share each get setters for isExporting and
        // showExportSheet, so their coroutines can change the busy state and the sheet's
        // visibility.
        ExportSheet(
            "Export All Farm Data",
            isExporting,
            { scope.launch { exportFarmData(db, context, { isExporting = it }, farmerName, farmName, { showExportSheet = it }) } },
            { scope.launch { shareFarmData(db, context, { isExporting = it }, farmerName, farmName, { showExportSheet = it }) } },
            { showExportSheet = false },
        )
    }

    // Feature Request dialog
    if (showFeatureDialog) {
        // featureText lives outside the dialog, so a draft typed and then cancelled is still there
        // when the dialog opens again.
        AlertDialog(
            onDismissRequest = { showFeatureDialog = false },
            title = { Text("Request a Feature") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Describe the feature you'd like to see:", fontSize = 15.sp)
                    OutlinedTextField(
                        value = featureText,
                        onValueChange = { featureText = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Your idea...") },
                        minLines = 4,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (featureText.isNotBlank()) {
                        // With a blank description the button does nothing and the dialog stays
                        // open. No recipient is set, so the user picks both the app and the
                        // address.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "FarmManager Feature Request")
                            // The body becomes "Feature Request:", a blank line, the user's text,
                            // a blank line, then a signature line with the version name and the
                            // version code in parentheses.
                            putExtra(Intent.EXTRA_TEXT, "Feature Request:\n\n$featureText\n\n-- FarmManager v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
                        }
                        // A chooser is shown on every send instead of going straight to a default
                        // app.
                        context.startActivity(Intent.createChooser(intent, "Send Feature Request"))
                        showFeatureDialog = false
                    }
                }) { Text("Send via Email") }
            },
            dismissButton = {
                TextButton(onClick = { showFeatureDialog = false }) { Text("Cancel") }
            }
        )
    }

    // Report a Bug dialog
    if (showBugDialog) {
        // Same flow as the feature dialog, with its own draft text and a longer diagnostic footer.
        AlertDialog(
            onDismissRequest = { showBugDialog = false },
            title = { Text("Report a Bug") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Describe what happened and what you expected:", fontSize = 15.sp)
                    OutlinedTextField(
                        value = bugText,
                        onValueChange = { bugText = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("What went wrong...") },
                        minLines = 4,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (bugText.isNotBlank()) {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "FarmManager Bug Report")
                            // The footer adds the device manufacturer and model and the Android
                            // release string from android.os.Build to the version signature.
                            putExtra(Intent.EXTRA_TEXT, "Bug Report:\n\n$bugText\n\n-- App: FarmManager v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n-- Device: ${Build.MANUFACTURER} ${Build.MODEL}\n-- Android: ${Build.VERSION.RELEASE}\n")
                        }
                        context.startActivity(Intent.createChooser(intent, "Send Bug Report"))
                        showBugDialog = false
                    }
                }) { Text("Send via Email") }
            },
            dismissButton = {
                TextButton(onClick = { showBugDialog = false }) { Text("Cancel") }
            }
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// App Drawer — navigation drawer
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun AppDrawer(
    navController: NavController,
    drawerState: DrawerState,
    scope: CoroutineScope,
    farmName: String,
    farmerName: String,
    isTimerActive: Boolean,
    onStartTimer: () -> Unit,
    onStopTimer: () -> Unit,
    onExportAll: () -> Unit,
    onFeatureRequest: () -> Unit,
    onBugReport: () -> Unit,
) {
    // Shared navigation item content padding
    val drawerItemPadding = Modifier.padding(horizontal = 12.dp)

    ModalDrawerSheet {
        // ── Header ──
        val green = Color(0xFF2E7D32)
        // The header has a fixed green background and white text, independent of the MaterialTheme
        // color scheme.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(green)
                .padding(24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(Icons.Default.Agriculture, null, modifier = Modifier.size(40.dp), tint = Color.White)
                Spacer(Modifier.height(8.dp))
                // A blank farm name shows "My Farm" here, while the top bar falls back to
                // "FarmManager". A blank farmer name leaves out the second line entirely.
                Text(farmName.ifBlank { "My Farm" }, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                if (farmerName.isNotBlank()) Text(farmerName, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
            }
        }

        // ── Scrollable body ──
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 16.dp)
        ) {

            // Section labels and dividers only group items; they have no click behavior.
            DrawerSectionLabel("Account")

            // Each navigation item launches the drawer close and navigates at once, without
            // waiting for the close animation. Every item passes selected = false, so the current
            // screen is never highlighted.
            NavigationDrawerItem(
                label    = { Text("Settings") },
                selected = false,
                onClick  = { scope.launch { drawerState.close() }; navController.navigateTab("settings") },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Settings, null) },
            )

            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))

            // ── Navigation links ──
            DrawerSectionLabel("App & Farm Tools")

            NavigationDrawerItem(
                label    = { Text("Dashboard") },
                selected = false,
                onClick  = { scope.launch { drawerState.close() }; navController.navigateTab("dashboard") },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Dashboard, null) },
            )
            NavigationDrawerItem(
                label    = { Text("Livestock") },
                selected = false,
                onClick  = { scope.launch { drawerState.close() }; navController.navigateTab("livestock") },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Pets, null) },
            )
            // "tasks/all" contains '/', so navigateTab saves the state it leaves behind but does
            // not restore any for this route.
            NavigationDrawerItem(
                label    = { Text("Tasks") },
                selected = false,
                onClick  = { scope.launch { drawerState.close() }; navController.navigateTab("tasks/all") },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Checklist, null) },
            )
            NavigationDrawerItem(
                label    = { Text("Equipment") },
                selected = false,
                onClick  = { scope.launch { drawerState.close() }; navController.navigateTab("equipment_list") },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Build, null) },
            )
            NavigationDrawerItem(
                label    = { Text("Feed") },
                selected = false,
                onClick  = { scope.launch { drawerState.close() }; navController.navigateTab("feed") },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Grass, null) },
            )

            // The inset of 28 dp matches the section labels and version text, unlike the 16 dp
            // dividers between sections.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 28.dp, vertical = 4.dp))

            // ── Tools section ──
            NavigationDrawerItem(
                label    = { Text("Export") },
                selected = false,
                onClick  = onExportAll,
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.FileDownload, null) },
            )
            // The click only calls the start or stop callback. The label and selected state change
            // later, after the repository's end time changes and the LaunchedEffect in
            // FarmManagerApp updates isTimerActive.
            NavigationDrawerItem(
                label    = {
                    Text(if (isTimerActive) "Stop Water Timer" else "Start Water Timer")
                },
                selected = isTimerActive,
                onClick  = { if (isTimerActive) onStopTimer() else onStartTimer() },
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.WaterDrop, null) },
            )

            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))

            // ── Help & Support ──
            DrawerSectionLabel("Help & Support")

            // These items only raise dialog flags in FarmManagerApp. The drawer is not closed, so
            // the dialog appears over it.
            NavigationDrawerItem(
                label    = { Text("Feature Request") },
                selected = false,
                onClick  = onFeatureRequest,
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.Lightbulb, null) },
            )
            NavigationDrawerItem(
                label    = { Text("Report a Bug") },
                selected = false,
                onClick  = onBugReport,
                modifier = drawerItemPadding,
                icon     = { Icon(Icons.Default.BugReport, null) },
            )

            // ── Version ──
            Spacer(modifier = Modifier.height(16.dp))
            // Shows the same version name and code that the feature and bug emails append.
            Text(
                text     = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                modifier = Modifier.padding(horizontal = 28.dp),
                color    = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Drawer helpers
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun DrawerSectionLabel(text: String) {
    // The 28 dp start padding lines labels up with the version text and the inset divider.
    Text(
        text     = text,
        modifier = Modifier.padding(start = 28.dp, top = 12.dp, bottom = 4.dp, end = 0.dp),
        color    = MaterialTheme.colorScheme.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Pops the back stack to the graph's start destination, which stays, before pushing the route, so
 * switching between drawer entries never stacks them. For example, going start → livestock → feed
 * leaves start and feed; Back from feed returns to the start destination.
 */
fun NavController.navigateTab(route: String) {
    navigate(route) {
        // saveState keeps the popped screens' state so that a later navigateTab with restoreState
        // can bring it back.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        // A route with an argument (tasks/overdue) is not restored: the saved tasks/{filter} entry
        // would bring back the filter last shown instead of the one asked for.
        launchSingleTop = true; restoreState = '/' !in route
    }
}

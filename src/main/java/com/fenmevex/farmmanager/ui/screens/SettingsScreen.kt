/*
 * Builds the settings screen from settings that SettingsRepository exposes as flows. Each flow is
 * collected into Compose state, and editable fields copy the stored values into local state.
 * Changes are written back by launching repository setters in a scope tied to the composition.
 * Farm details, sync, the reminder menu and the export sheet are drawn by other composables. This
 * screen owns their state and hands it down with callbacks. The feedback dialogs build plain-text
 * share intents, and SettingsSection gives every group the same card frame.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Intent
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenmevex.farmmanager.BuildConfig
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.exportFarmData
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because ExposedDropdownMenuBox, used for the reminder picker, is an
 * experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen() {
    val context = LocalContext.current
    // Remembered without keys, so one repository instance serves the whole time the screen is in
    // composition instead of a new one on every recomposition.
    val settingsRepo = remember { SettingsRepository(context) }
    // Every write below is launched in this scope, so a write still running is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Fetched once and shared by the sync section and both export paths.
    val db = remember { AppDatabase.getDatabase(context) }

    // The initial values are shown until each flow first emits. Text shows empty and both switches
    // show on until the stored values arrive.
    val serverUrl by settingsRepo.serverUrl.collectAsState(initial = "")
    val apiToken by settingsRepo.apiToken.collectAsState(initial = "")
    val remindersEnabled by settingsRepo.taskRemindersEnabled.collectAsState(initial = true)
    // Kept as a State object rather than a delegated value, because ReminderDropdownBoxContent
    // receives the holder itself and reads it there.
    val reminderHours = settingsRepo.reminderHoursBefore.collectAsState(initial = 24)
    val overdueEnabled by settingsRepo.overdueAlertsEnabled.collectAsState(initial = true)
    val farmerName by settingsRepo.farmerName.collectAsState(initial = "")
    val farmName by settingsRepo.farmName.collectAsState(initial = "")
    val dashboardStyle by settingsRepo.dashboardStyle.collectAsState(initial = "overview")
    val farmAddr by settingsRepo.farmAddress.collectAsState(initial = "")
    val farmPhone by settingsRepo.farmPhone.collectAsState(initial = "")

    // Keyed on the stored value, so each new emission rebuilds the field with that value. The
    // first real emission replaces the empty initial text, and a later emission discards any
    // unsaved typing.
    var serverUrlInput by remember(serverUrl) { mutableStateOf(serverUrl) }
    var tokenInput by remember(apiToken) { mutableStateOf(apiToken) }
    // These are passed as MutableState holders, so FarmDetailsFields can both read and replace
    // their values without callbacks.
    val farmerNameInput = remember(farmerName) { mutableStateOf(farmerName) }
    val farmNameInput = remember(farmName) { mutableStateOf(farmName) }
    val farmAddrInput = remember(farmAddr) { mutableStateOf(farmAddr) }
    val farmPhoneInput = remember(farmPhone) { mutableStateOf(farmPhone) }
    // Not keyed, so the open or closed state of the menu survives recompositions, including while
    // reminders are switched off.
    val reminderExpanded = remember { mutableStateOf(false) }
    var showExportSheet by remember { mutableStateOf(false) }
    var isExporting by remember { mutableStateOf(false) }
    var showFeatureDialog by remember { mutableStateOf(false) }
    var showBugDialog by remember { mutableStateOf(false) }
    var featureText by remember { mutableStateOf("") }
    var bugText by remember { mutableStateOf("") }
    // Sync progress and its result message are kept here and changed only through the callbacks
    // given to SyncSettings.
    var isSyncing by remember { mutableStateOf(false) }
    var syncMessage by remember { mutableStateOf("") }
    var syncIsError by remember { mutableStateOf(false) }
    // These sync inputs are not persisted, so they reset to empty when the screen leaves
    // composition.
    var adminSecretInput by remember { mutableStateOf("") }
    var farmSlug by remember { mutableStateOf("") }
    var showKeyAdvanced by remember { mutableStateOf(false) }
    var manualKeyInput by remember { mutableStateOf("") }

    // Each option has a label under the same hour count in reminderLabels, so 24 is shown as "1
    // day before" rather than as hours.
    val reminderOptions = listOf(1, 2, 4, 8, 24)
    val reminderLabels = mapOf(
        1 to "1 hour before", 2 to "2 hours before", 4 to "4 hours before",
        8 to "8 hours before", 24 to "1 day before"
    )

    // Padding comes before verticalScroll, so the content scrolls inside a fixed 16dp margin, and
    // scrolling is needed because the sections can be taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Settings", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            // Shows the build's version name, then its version code in brackets.
            Text("v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", fontSize = 14.sp)
        }

        // --- Dashboard Style Picker ---
        SettingsSection(title = "Dashboard") {
            Text("Choose your dashboard layout:", fontSize = 15.sp)

            // The button that matches the stored style gets filled colors and the other gets
            // outlined colors. A tap only writes the repository, so the highlight moves after the
            // flow emits the new style.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Overview option
                Button(
                    onClick = { scope.launch { settingsRepo.setDashboardStyle("overview") } },
                    modifier = Modifier.weight(1f),
                    colors = if (dashboardStyle == "overview")
                        ButtonDefaults.buttonColors()
                    else
                        ButtonDefaults.outlinedButtonColors()
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Overview", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("Stats & alerts", fontSize = 12.sp)
                    }
                }
                // Launcher option
                Button(
                    onClick = { scope.launch { settingsRepo.setDashboardStyle("launcher") } },
                    modifier = Modifier.weight(1f),
                    colors = if (dashboardStyle == "launcher")
                        ButtonDefaults.buttonColors()
                    else
                        ButtonDefaults.outlinedButtonColors()
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Launcher", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("Tap to navigate", fontSize = 12.sp)
                    }
                }
            }

            // Any stored style other than "launcher", including one that matches neither button,
            // shows the overview description.
            Text(
                text = if (dashboardStyle == "launcher")
                    "Large icon grid — tap to jump to any section."
                else
                    "At-a-glance stats, task counts, and equipment alerts.",
                fontSize = 13.sp
            )
        }

        // --- Farm Details ---
        SettingsSection(title = "Farm Info") {
            // Receives the four input holders with the scope and repository, so saving farm
            // details happens inside that composable.
            FarmDetailsFields(farmerNameInput, farmNameInput, farmAddrInput, farmPhoneInput, scope, settingsRepo)
        }

        // --- Backend Sync ---
        SettingsSection(title = "Sync") {
            // State is hoisted: the values go down and each change comes back through a lambda
            // that updates this screen's variables. The stored token and URL are passed next to
            // the URL input so the section can compare or show them.
            SyncSettings(
                serverUrlInput = serverUrlInput,
                onServerUrlChange = { serverUrlInput = it },
                scope = scope,
                settingsRepo = settingsRepo,
                apiToken = apiToken,
                farmSlug = farmSlug,
                onFarmSlugChange = { farmSlug = it },
                adminSecretInput = adminSecretInput,
                onAdminSecretChange = { adminSecretInput = it },
                db = db,
                isSyncing = isSyncing,
                onSyncingChange = { isSyncing = it },
                syncMessage = syncMessage,
                onSyncMessageChange = { syncMessage = it },
                syncIsError = syncIsError,
                onSyncIsErrorChange = { syncIsError = it },
                showKeyAdvanced = showKeyAdvanced,
                onShowKeyAdvancedChange = { showKeyAdvanced = it },
                manualKeyInput = manualKeyInput,
                onManualKeyChange = { manualKeyInput = it },
                serverUrl = serverUrl
            )
        }

        // --- Notifications ---
        SettingsSection(title = "Notifications") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Task Due Reminders", fontSize = 16.sp)
                // The switch shows the stored flag, so it flips only once the setter has saved and
                // the flow emits again.
                Switch(checked = remindersEnabled, onCheckedChange = { scope.launch { settingsRepo.setTaskRemindersEnabled(it) } })
            }
            // The reminder lead time is only offered while reminders are on. Turning them off
            // hides the menu without clearing the stored hour count.
            if (remindersEnabled) {
                // The requested state is ignored and the current value is simply inverted on each
                // call.
                ExposedDropdownMenuBox(expanded = reminderExpanded.value, onExpandedChange = { reminderExpanded.value = !reminderExpanded.value }) {
                    // The call returns a function, which is then invoked with this box's scope so
                    // the content can reach the box's own menu helpers.
                    ReminderDropdownBoxContent(reminderLabels, reminderHours, reminderExpanded, reminderOptions, scope, settingsRepo)(this)
                }
            }
            HorizontalDivider()
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Overdue Task Alerts", fontSize = 16.sp)
                Switch(checked = overdueEnabled, onCheckedChange = { scope.launch { settingsRepo.setOverdueAlertsEnabled(it) } })
            }
            Text("Notifications will be scheduled automatically.", fontSize = 12.sp)
        }

        // --- Feedback ---
        SettingsSection(title = "Feedback") {
            Text("Have an idea or found a problem? Send it directly.", fontSize = 15.sp)

            // The text is cleared before opening, so a dialog that was cancelled earlier does not
            // bring back old text.
            Button(
                onClick = { featureText = ""; showFeatureDialog = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text("Request a Feature", fontSize = 16.sp)
                    Text("Suggest something you'd like to see", fontSize = 12.sp)
                }
            }

            OutlinedButton(
                onClick = { bugText = ""; showBugDialog = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text("Report a Bug", fontSize = 16.sp)
                    Text("Tell us what went wrong", fontSize = 12.sp)
                }
            }
        }

        // --- Export ---
        SettingsSection(title = "Data") {
            Text("Export all farm data as a single file.", fontSize = 15.sp)

            // Only opens the sheet. The export itself starts from within ExportSheet.
            Button(
                onClick = { showExportSheet = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Export All Farm Data")
            }
        }

        // Both actions run in the screen scope and get callbacks that switch the busy flag and
        // close the sheet. They use the stored farmer and farm names, not the unsaved text in the
        // Farm Info fields.
        if (showExportSheet) {
            ExportSheet(
                title = "Export All Farm Data",
                isExporting = isExporting,
                onExport = {
                    scope.launch {
                        exportFarmData(
                            db = db,
                            context = context,
                            onExportingChange = { isExporting = it },
                            farmerName = farmerName,
                            farmName = farmName,
                            onShowExportSheetChange = { showExportSheet = it }
                        )
                    }
                },
                onShare = {
                    scope.launch {
                        shareFarmData(
                            database = db,
                            context = context,
                            onExportingChange = { isExporting = it },
                            farmerName = farmerName,
                            farmName = farmName,
                            onShowExportSheetChange = { showExportSheet = it }
                        )
                    }
                },
                onDismiss = { showExportSheet = false }
            )
        }
    }

    // Feature Request Dialog
    if (showFeatureDialog) {
        // Shown over the screen as a separate dialog, so declaring it after the Column does not
        // place it in the scrolling layout.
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
                        minLines = 4
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (featureText.isNotBlank()) {
                        // A blank description does nothing, and the dialog stays open.
                        val body = "Feature Request:\n\n$featureText\n\n-- FarmManager v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
                        // ACTION_SEND with text/plain lets any app that accepts shared text
                        // receive the request, not only mail apps, and the subject extra fills the
                        // subject line where the receiving app supports one.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "FarmManager Feature Request")
                            putExtra(Intent.EXTRA_TEXT, body)
                        }
                        // A chooser is shown so the user picks the target app each time instead of
                        // a stored default.
                        context.startActivity(Intent.createChooser(intent, "Send Feature Request"))
                        // The dialog closes only after the chooser has been started, so typed text
                        // stays while the dialog is open.
                        showFeatureDialog = false
                    }
                }) {
                    Text("Send via Email")
                }
            },
            dismissButton = {
                TextButton(onClick = { showFeatureDialog = false }) {
                    Text("Cancel")
                }
            }
        )
    }

    // Bug Report Dialog
    if (showBugDialog) {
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
                        minLines = 4
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    if (bugText.isNotBlank()) {
                        // Each appendLine ends with a newline, so the report text is followed by
                        // the app, device and Android version on their own lines to help reproduce
                        // the problem.
                        val body = buildString {
                            appendLine("Bug Report:")
                            appendLine()
                            appendLine(bugText)
                            appendLine()
                            appendLine("-- App: FarmManager v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
                            // Build.MANUFACTURER and Build.MODEL identify the device, and
                            // Build.VERSION.RELEASE is the user-visible Android version string.
                            appendLine("-- Device: ${Build.MANUFACTURER} ${Build.MODEL}")
                            appendLine("-- Android: ${Build.VERSION.RELEASE}")
                        }
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "FarmManager Bug Report")
                            putExtra(Intent.EXTRA_TEXT, body)
                        }
                        // The chooser is used here for the same reason as for feature requests.
                        context.startActivity(Intent.createChooser(intent, "Send Bug Report"))
                        // Closes the dialog only on a non-blank report. A blank one leaves the
                        // dialog open with nothing sent.
                        showBugDialog = false
                    }
                }) {
                    Text("Send via Email")
                }
            },
            dismissButton = {
                TextButton(onClick = { showBugDialog = false }) {
                    Text("Cancel")
                }
            }
        )
    }
}

/**
 * Wraps a group in a full-width card with a title and divider, spacing the children 12dp apart.
 * The content lambda has no ColumnScope receiver, so callers cannot use column-only modifiers such
 * as weight on its children.
 */
@Composable
fun SettingsSection(title: String, content: @Composable () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            HorizontalDivider()
            // Drawn after the divider, so every section's own rows sit below its title line.
            content()
        }
    }
}

/*
 * Builds the sync section of the settings screen as stateless Compose content: every value and
 * every change is passed in by the caller. A local runSync helper runs each server action on the
 * given scope. It builds a new SyncRepository from the current serverUrl and apiToken, then shows
 * a progress bar while the call runs. It reports the result as a primary-coloured or
 * error-coloured message. Connecting with the admin secret and saving a key by hand both store the
 * API token through SettingsRepository. The stored token is what the status line and later calls
 * read.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenmevex.farmmanager.data.AppDatabase
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.data.sync.SyncRepository
import com.fenmevex.farmmanager.data.sync.SyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Server URL, connecting with the admin secret (the returned key is stored as the API token), a
 * hand-entered key, Test connection and Sync now. Every call uses the saved URL and token.
 */
@Composable
internal fun SyncSettings(
    serverUrlInput: String,
    onServerUrlChange: (String) -> Unit,
    scope: CoroutineScope,
    settingsRepo: SettingsRepository,
    apiToken: String,
    farmSlug: String,
    onFarmSlugChange: (String) -> Unit,
    adminSecretInput: String,
    onAdminSecretChange: (String) -> Unit,
    db: AppDatabase,
    isSyncing: Boolean,
    onSyncingChange: (Boolean) -> Unit,
    syncMessage: String,
    onSyncMessageChange: (String) -> Unit,
    syncIsError: Boolean,
    onSyncIsErrorChange: (Boolean) -> Unit,
    showKeyAdvanced: Boolean,
    onShowKeyAdvancedChange: (Boolean) -> Unit,
    manualKeyInput: String,
    onManualKeyChange: (String) -> Unit,
    serverUrl: String,
) {
    // Runs one server call, showing progress, then its message; onSuccess gets the success text.
    fun runSync(call: suspend SyncRepository.() -> SyncResult, onSuccess: suspend (String) -> String = { it }) {
        // A new repository is built on every run, so it uses the serverUrl and apiToken this
        // composition received, not the text still being typed in the fields.
        scope.launch {
            onSyncingChange(true)
            // The call is an extension lambda, so connect, testConnection and sync all run against
            // this new repository.
            when (val result = SyncRepository(db, serverUrl, apiToken).call()) {
                is SyncResult.Success -> { onSyncMessageChange(onSuccess(result.message)); onSyncIsErrorChange(false) }
                is SyncResult.Error -> { onSyncMessageChange(result.message); onSyncIsErrorChange(true) }
            }
            // The syncing flag is cleared only after the message and error flag are set, so the
            // buttons re-enable with the result already shown.
            onSyncingChange(false)
        }
    }

    OutlinedTextField(
        value = serverUrlInput,
        onValueChange = onServerUrlChange,
        label = { Text("Server URL") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // The typed input is wrapped in a fresh state holder just for saveServerUrl, so this saves the
    // field's text rather than serverUrl.
    Button(onClick = { scope.launch { saveServerUrl(settingsRepo, mutableStateOf(serverUrlInput)) } }) { Text("Save URL") }
    // The status line only checks whether a token is stored, not whether the server accepts it.
    Text(if (apiToken.isBlank()) "Not connected: no API key stored." else "API key stored.", fontSize = 13.sp)

    OutlinedTextField(
        value = farmSlug,
        onValueChange = onFarmSlugChange,
        label = { Text("Farm slug") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = adminSecretInput,
        onValueChange = onAdminSecretChange,
        label = { Text("Admin secret") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        modifier = Modifier.fillMaxWidth(),
    )
    // On success the server message is the new key. It is stored as the API token, and the fixed
    // text "Connected: API key stored" is shown in its place, so the key never appears on screen.
    Button(
        onClick = { runSync({ connect(adminSecretInput, farmSlug) }) { key -> settingsRepo.setApiToken(key); "Connected: API key stored" } },
        enabled = !isSyncing,
    ) { Text("Connect") }

    TextButton(onClick = { onShowKeyAdvancedChange(!showKeyAdvanced) }) {
        Text(if (showKeyAdvanced) "Hide manual key" else "Enter key manually")
    }
    if (showKeyAdvanced) {
        OutlinedTextField(
            value = manualKeyInput,
            onValueChange = onManualKeyChange,
            label = { Text("API key") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // A trimmed manual key is stored directly, with no server call and no change to the sync
        // message, and the button is not disabled while syncing.
        OutlinedButton(onClick = { scope.launch { settingsRepo.setApiToken(manualKeyInput.trim()) } }) { Text("Save key") }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Both actions use the default onSuccess, so the server's own success message is shown
        // unchanged.
        OutlinedButton(onClick = { runSync({ testConnection() }) }, enabled = !isSyncing) { Text("Test connection") }
        Button(onClick = { runSync({ sync() }) }, enabled = !isSyncing) { Text("Sync now") }
    }
    if (isSyncing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    if (syncMessage.isNotBlank()) {
        // The last message stays visible until the next call replaces it. Its colour comes from
        // syncIsError.
        Text(
            syncMessage,
            fontSize = 14.sp,
            color = if (syncIsError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
    }
}

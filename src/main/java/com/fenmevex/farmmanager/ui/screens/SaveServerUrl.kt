/*
 * Stores the server URL draft with leading and trailing whitespace trimmed off first.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState

import com.fenmevex.farmmanager.data.SettingsRepository

internal suspend fun saveServerUrl(repo: SettingsRepository, serverUrlDraft: MutableState<String>) {
    repo.setServerUrl(serverUrlDraft.value.trim())
}

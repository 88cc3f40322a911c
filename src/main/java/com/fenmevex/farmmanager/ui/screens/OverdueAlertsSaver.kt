/*
 * Saves the overdue-alerts choice given at construction to the settings repository when invoked.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.SettingsRepository

private class OverdueAlertsSaver(
    private val repo: SettingsRepository,
    private val enabled: Boolean,
) {
    suspend operator fun invoke() {
        repo.setOverdueAlertsEnabled(enabled)
    }
}

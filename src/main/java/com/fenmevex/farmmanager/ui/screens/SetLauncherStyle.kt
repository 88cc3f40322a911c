/*
 * Sets the dashboard style setting to "launcher" through the settings repository.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.SettingsRepository

internal suspend fun setLauncherStyle(repo: SettingsRepository) {
    repo.setDashboardStyle("launcher")
}

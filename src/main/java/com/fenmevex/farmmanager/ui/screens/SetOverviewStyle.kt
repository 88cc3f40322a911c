/*
 * Sets the dashboard style setting to "overview" through the settings repository.
 */
package com.fenmevex.farmmanager.ui.screens

import com.fenmevex.farmmanager.data.SettingsRepository

internal suspend fun setOverviewStyle(repo: SettingsRepository) {
    repo.setDashboardStyle("overview")
}

/*
 * Keeps app settings in a Preferences DataStore, with one Flow and one suspend setter for each
 * key. Each Flow reads the shared context.dataStore.data stream and uses a fixed default when its
 * key has no stored value, so readers never get null. A setter writes one key through edit, and
 * every Flow collected here then sees the new snapshot.
 */
package com.fenmevex.farmmanager.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(val context: Context) {

    /**
     * Every property maps the same data stream, so each one emits again whenever any key changes,
     * even when its own value stays the same.
     */
    val serverUrl: Flow<String> = context.dataStore.data.map { it[SettingsKeys.SERVER_URL] ?: "" }
    val apiToken: Flow<String> = context.dataStore.data.map { it[SettingsKeys.API_TOKEN] ?: "" }
    val taskRemindersEnabled: Flow<Boolean> = context.dataStore.data.map { it[SettingsKeys.TASK_REMINDERS_ENABLED] ?: true }
    /**
     * Gives 24 until a value is set; the setter stores any Int as given, with no range check.
     */
    val reminderHoursBefore: Flow<Int> = context.dataStore.data.map { it[SettingsKeys.REMINDER_HOURS_BEFORE] ?: 24 }
    val overdueAlertsEnabled: Flow<Boolean> = context.dataStore.data.map { it[SettingsKeys.OVERDUE_ALERTS_ENABLED] ?: true }
    val waterTimerEndTime: Flow<Long> = context.dataStore.data.map { it[SettingsKeys.WATER_TIMER_END_TIME] ?: 0L }

    /**
     * Each setter suspends until edit has written the change, then returns the updated Preferences
     * snapshot; a failed write throws from the call.
     */
    suspend fun setServerUrl(value: String) = context.dataStore.edit { it[SettingsKeys.SERVER_URL] = value }
    suspend fun setApiToken(value: String) = context.dataStore.edit { it[SettingsKeys.API_TOKEN] = value }
    suspend fun setTaskRemindersEnabled(value: Boolean) = context.dataStore.edit { it[SettingsKeys.TASK_REMINDERS_ENABLED] = value }
    suspend fun setReminderHoursBefore(value: Int) = context.dataStore.edit { it[SettingsKeys.REMINDER_HOURS_BEFORE] = value }
    suspend fun setOverdueAlertsEnabled(value: Boolean) = context.dataStore.edit { it[SettingsKeys.OVERDUE_ALERTS_ENABLED] = value }
    suspend fun setWaterTimerEndTime(value: Long) = context.dataStore.edit { it[SettingsKeys.WATER_TIMER_END_TIME] = value }

    val farmerName: Flow<String> = context.dataStore.data.map { it[SettingsKeys.FARMER_NAME] ?: "" }
    val farmName: Flow<String> = context.dataStore.data.map { it[SettingsKeys.FARM_NAME] ?: "" }
    val farmAddress: Flow<String> = context.dataStore.data.map { it[SettingsKeys.FARM_ADDRESS] ?: "" }
    val farmPhone: Flow<String> = context.dataStore.data.map { it[SettingsKeys.FARM_PHONE] ?: "" }

    /**
     * Gives "overview" until setDashboardStyle stores another value; the setter accepts any
     * string.
     */
    val dashboardStyle: Flow<String> = context.dataStore.data.map { it[SettingsKeys.DASHBOARD_STYLE] ?: "overview" }

    suspend fun setFarmerName(value: String) = context.dataStore.edit { it[SettingsKeys.FARMER_NAME] = value }
    suspend fun setFarmName(value: String) = context.dataStore.edit { it[SettingsKeys.FARM_NAME] = value }
    suspend fun setFarmAddress(value: String) = context.dataStore.edit { it[SettingsKeys.FARM_ADDRESS] = value }
    suspend fun setFarmPhone(value: String) = context.dataStore.edit { it[SettingsKeys.FARM_PHONE] = value }

    suspend fun setDashboardStyle(value: String) = context.dataStore.edit { it[SettingsKeys.DASHBOARD_STYLE] = value }
}

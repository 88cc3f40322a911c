package com.fenmevex.farmmanager.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

object SettingsKeys {
    val SERVER_URL = stringPreferencesKey("server_url")
    val API_TOKEN = stringPreferencesKey("api_token")
    val TASK_REMINDERS_ENABLED = booleanPreferencesKey("task_reminders_enabled")
    val REMINDER_HOURS_BEFORE = intPreferencesKey("reminder_hours_before")
    val OVERDUE_ALERTS_ENABLED = booleanPreferencesKey("overdue_alerts_enabled")
    val WATER_TIMER_END_TIME = longPreferencesKey("water_timer_end_time")
    val FARMER_NAME = stringPreferencesKey("farmer_name")
    val FARM_NAME = stringPreferencesKey("farm_name")
    val FARM_ADDRESS = stringPreferencesKey("farm_address")
    val FARM_PHONE = stringPreferencesKey("farm_phone")
    val DASHBOARD_STYLE = stringPreferencesKey("dashboard_style")
}

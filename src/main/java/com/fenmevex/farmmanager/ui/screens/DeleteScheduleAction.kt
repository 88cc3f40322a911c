/*
 * Binds one schedule to a no-argument callback; each call writes that schedule into the
 * deletingSchedule state, replacing any earlier value.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.MutableState
import com.fenmevex.farmmanager.data.MaintenanceSchedule

internal class DeleteScheduleAction(
    private val schedule: MaintenanceSchedule,
    private val deletingSchedule: MutableState<MaintenanceSchedule?>,
) : () -> Unit {
    override fun invoke() {
        deletingSchedule.value = schedule
    }
}

/*
 * Draws the heading row of the maintenance schedule list, with the title and an overdue count
 * stacked on the left and an add button on the right. The schedules are read from observed state
 * during composition, so the count is recomputed when that list changes. The today value is fixed
 * when the object is built.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenmevex.farmmanager.data.MaintenanceSchedule

internal class ScheduleHeaderItem(
    private val schedules: State<List<MaintenanceSchedule>>,
    private val today: String,
    private val showAddSchedule: MutableState<Boolean>,
) {
    /**
     * The itemScope is not used, and the row relies only on the captured fields.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Dates compare as strings, so this holds only when both use one zero-padded, year-first
        // format. Blank dates never count, and an item due today is not yet overdue.
        val overdueCount = schedules.value.count { it.nextDueDate.isNotBlank() && it.nextDueDate < today }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column { 
                Text("Scheduled Maintenance", fontWeight = FontWeight.SemiBold, fontSize = 20.sp)
                // The overdue line is left out when the count is zero, and three past-due dates
                // show "3 item(s) overdue".
                if (overdueCount > 0) Text("$overdueCount item(s) overdue", fontSize = 14.sp, color = Color(0xFFC62828))
            }
            // This only sets the flag to true, so pressing it while the flag is already true
            // changes nothing.
            IconButton(onClick = { showAddSchedule.value = true }) { Icon(Icons.Filled.Add, "Add schedule") }
        }
    }
}

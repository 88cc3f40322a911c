/*
 * Draws the header row of a lazy fault list: a "Faults" title, an active-fault count when any
 * exist, and an add button. It reads the fault list from shared state on each composition, and its
 * only write is setting the add-fault flag to true.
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
import com.fenmevex.farmmanager.data.EquipmentFault

internal class FaultsHeaderItem(
    private val faults: State<List<EquipmentFault>>,
    private val showAddFault: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Faults that still need attention
        val activeCount = faults.value.count { f -> f.status == "Open" || f.status == "In Progress" }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(text = "Faults", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                // At zero the count line is left out entirely rather than showing "0 active".
                if (activeCount > 0) {
                    Text(text = "$activeCount active", fontSize = 14.sp, color = Color(0xFFC62828))
                }
            }
            // Only sets the flag; showing the add-fault UI is left to whatever observes
            // showAddFault.
            IconButton(onClick = {
                showAddFault.value = true
            }) {
                Icon(Icons.Default.Add, contentDescription = "Add Fault")
            }
        }
    }

}

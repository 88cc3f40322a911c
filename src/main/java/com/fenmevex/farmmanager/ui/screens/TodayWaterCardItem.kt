/*
 * Draws one card that shows whether the water timer is running and offers a button to stop or
 * start it. Its state comes from the constructor, so the card shows new state only when it is
 * rebuilt with new values. While running, the card turns light blue and shows the remaining-time
 * text; otherwise it shows the theme's surface variant and "Not running". A button press launches
 * the suspend stop or start call on the supplied coroutine scope, passing the repository along.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenmevex.farmmanager.data.SettingsRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each value is fixed for the life of this instance; waterStr is shown only while waterRunning is
 * true.
 */
class TodayWaterCardItem(
    private val waterRunning: Boolean,
    private val scope: CoroutineScope,
    private val repository: SettingsRepository,
    private val waterStr: String,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        // Water card
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (waterRunning) Color(0xFFE3F2FD) else MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            Row(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description, so screen readers skip it and rely on the
                // "Water Timer" text beside it.
                Icon(
                    Icons.Default.WaterDrop,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color(0xFF1565C0)
                )
                Spacer(Modifier.width(12.dp))
                // Weight 1 lets the text column take all the width left over, which pushes the
                // button to the right edge.
                Column(Modifier.weight(1f)) {
                    Text("Water Timer", fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                    if (waterRunning) {
                        Text("Remaining: $waterStr", color = Color(0xFF1565C0), fontSize = 14.sp)
                    } else {
                        Text("Not running", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                }
                if (waterRunning) {
                    // The call runs in the caller's scope, not in the click lambda, so it is
                    // cancelled only when that scope is cancelled.
                    TextButton(onClick = { scope.launch { stopWaterTimer(repository) } }) { Text("Stop") }
                } else {
                    TextButton(onClick = { scope.launch { startWaterTimer(repository) } }) { Text("Start") }
                }
            }
        }
    }
}

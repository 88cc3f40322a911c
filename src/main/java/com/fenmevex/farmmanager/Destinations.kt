package com.fenmevex.farmmanager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.fenmevex.farmmanager.data.SettingsRepository
import com.fenmevex.farmmanager.ui.screens.DashboardScreen
import com.fenmevex.farmmanager.ui.screens.EquipmentDetailScreen
import com.fenmevex.farmmanager.ui.screens.EquipmentListScreen
import com.fenmevex.farmmanager.ui.screens.FarmDetailsFields
import com.fenmevex.farmmanager.ui.screens.FeedListScreen
import com.fenmevex.farmmanager.ui.screens.LivestockListScreen
import com.fenmevex.farmmanager.ui.screens.SettingsScreen
import com.fenmevex.farmmanager.ui.screens.TasksScreen

// The screens behind each route of FarmManagerNavContent.

@Composable
internal fun DashboardDestination(navController: NavController) = DashboardScreen(navController)

@Composable
internal fun TasksDestination(filter: String) = TasksScreen(filter)

@Composable
internal fun LivestockListDestination() = LivestockListScreen()

@Composable
internal fun EquipmentListDestination(navController: NavController) = EquipmentListScreen(navController)

@Composable
internal fun EquipmentDetailDestination(equipmentId: Int) = EquipmentDetailScreen(equipmentId)

@Composable
internal fun FeedListDestination() = FeedListScreen()

@Composable
internal fun SettingsDestination() = SettingsScreen()

/** Farm details: the same fields and save button as Settings' "Farm Info". */
@Composable
internal fun FarmDestination() {
    val context = LocalContext.current
    val repo = remember { SettingsRepository(context) }
    val scope = rememberCoroutineScope()
    val farmerName by repo.farmerName.collectAsState(initial = "")
    val farmName by repo.farmName.collectAsState(initial = "")
    val farmAddress by repo.farmAddress.collectAsState(initial = "")
    val farmPhone by repo.farmPhone.collectAsState(initial = "")
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        FarmDetailsFields(
            remember(farmerName) { mutableStateOf(farmerName) },
            remember(farmName) { mutableStateOf(farmName) },
            remember(farmAddress) { mutableStateOf(farmAddress) },
            remember(farmPhone) { mutableStateOf(farmPhone) },
            scope,
            repo,
        )
    }
}

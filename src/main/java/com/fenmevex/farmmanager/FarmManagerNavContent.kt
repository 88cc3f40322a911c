/*
 * Declares the app's navigation graph, which opens on "dashboard" and applies the surrounding
 * scaffold padding. Each string route maps to one destination composable. Only the dashboard and
 * equipment list receive the controller, so they can navigate further, for example to
 * "equipment/{id}".
 */
package com.fenmevex.farmmanager

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

@Composable
internal fun FarmManagerNavContent(navController: NavHostController, innerPadding: PaddingValues) {
    NavHost(
        navController = navController,
        startDestination = "dashboard",
        modifier = Modifier.padding(innerPadding)
    ) {
        composable("dashboard") { DashboardDestination(navController) }
        // When no filter segment is supplied ("tasks"), filter defaults to "all".
        composable(
            "tasks/{filter}",
            arguments = listOf(navArgument("filter") { type = NavType.StringType; defaultValue = "all" })
        ) { TasksDestination(it.arguments?.getString("filter") ?: "all") }
        // The bare "tasks" route is declared separately and passes "all" directly.
        composable("tasks") { TasksDestination("all") }
        composable("livestock") { LivestockListDestination() }
        composable("equipment_list") { EquipmentListDestination(navController) }
        composable("feed") { FeedListDestination() }
        composable("farm") { FarmDestination() }
        // The id segment is parsed as an Int, so "equipment/7" opens item 7; if no arguments
        // bundle is present, 0 is used.
        composable("equipment/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) {
            EquipmentDetailDestination(it.arguments?.getInt("id") ?: 0)
        }
        composable("settings") { SettingsDestination() }
    }
}

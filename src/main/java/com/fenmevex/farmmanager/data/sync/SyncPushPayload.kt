/*
 * Gathers the app's records into one object for Gson serialization, with one list per entity kind;
 * @SerializedName maps the multi-word lists to snake_case JSON keys.
 */
package com.fenmevex.farmmanager.data.sync

import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AnimalEvent
import com.fenmevex.farmmanager.data.Equipment
import com.fenmevex.farmmanager.data.EquipmentFault
import com.fenmevex.farmmanager.data.EquipmentPart
import com.fenmevex.farmmanager.data.Feed
import com.fenmevex.farmmanager.data.MaintenanceSchedule
import com.fenmevex.farmmanager.data.Project
import com.fenmevex.farmmanager.data.Task
import com.google.gson.annotations.SerializedName

/**
 * Every list defaults to empty, so callers can pass only the kinds they have, and the rest still
 * serialize as empty JSON arrays.
 */
data class SyncPushPayload(
    val animals: List<Animal> = emptyList(),
    @SerializedName("animal_events") val animalEvents: List<AnimalEvent> = emptyList(),
    val tasks: List<Task> = emptyList(),
    val projects: List<Project> = emptyList(),
    val equipment: List<Equipment> = emptyList(),
    @SerializedName("equipment_faults") val equipmentFaults: List<EquipmentFault> = emptyList(),
    @SerializedName("equipment_parts") val equipmentParts: List<EquipmentPart> = emptyList(),
    @SerializedName("maintenance_schedules") val maintenanceSchedules: List<MaintenanceSchedule> = emptyList(),
    val feed: List<Feed> = emptyList()
)

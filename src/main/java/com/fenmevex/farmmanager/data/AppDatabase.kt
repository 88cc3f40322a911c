package com.fenmevex.farmmanager.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        Task::class, Project::class, Animal::class, AnimalEvent::class, Equipment::class,
        EquipmentFault::class, EquipmentPart::class, MaintenanceSchedule::class, Feed::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun taskDao(): TaskDao
    abstract fun projectDao(): ProjectDao
    abstract fun animalDao(): AnimalDao
    abstract fun animalEventDao(): AnimalEventDao
    abstract fun equipmentDao(): EquipmentDao
    abstract fun equipmentFaultDao(): EquipmentFaultDao
    abstract fun equipmentPartDao(): EquipmentPartDao
    abstract fun maintenanceScheduleDao(): MaintenanceScheduleDao
    abstract fun feedDao(): FeedDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "farm_manager.db")
                    .build().also { instance = it }
            }
    }
}

/*
 * Stores a camera photo path on the database record of the currently loaded animal.
 */
package com.fenmevex.farmmanager.ui.screens

import androidx.compose.runtime.State

import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AppDatabase

suspend fun saveCameraPhoto(animalState: State<Animal?>, db: AppDatabase, path: String?) {
    // Nothing is written when no animal is loaded.
    val animal = animalState.value ?: return
    db.animalDao().update(animal.copy(imagePath = path!!))
}

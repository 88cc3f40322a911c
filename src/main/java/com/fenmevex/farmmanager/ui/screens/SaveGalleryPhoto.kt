package com.fenmevex.farmmanager.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.State

import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AppDatabase

suspend fun saveGalleryPhoto(
    context: Context,
    uri: Uri,
    animalState: State<Animal?>,
    db: AppDatabase
) {
    // A failed copy yields null and leaves the record unchanged.
    val savedPath = copyImageToInternalStorage(context, uri) ?: return
    val animal = animalState.value ?: return
    // Stores the internal copy's path, not the gallery URI.
    db.animalDao().update(animal.copy(imagePath = savedPath))
}

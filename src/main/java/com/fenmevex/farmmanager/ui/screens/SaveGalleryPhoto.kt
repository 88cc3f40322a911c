/*
 * Copies a gallery image into app-private storage on the IO dispatcher, then points the loaded
 * animal's database record at that copy. saveGalleryPhoto stops without writing if the copy fails
 * or no animal is loaded.
 */
package com.fenmevex.farmmanager.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.State

import com.fenmevex.farmmanager.data.Animal
import com.fenmevex.farmmanager.data.AppDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveGalleryPhoto(
    context: Context,
    uri: Uri,
    animalState: State<Animal?>,
    db: AppDatabase
) {
    // The animal's record is only updated after a successful copy.
    val savedPath = copyImageToInternalStorage(context, uri) ?: return
    val animal = animalState.value ?: return
    db.animalDao().update(animal.copy(imagePath = savedPath))
}

/** Copies the picked image into the app's own files and returns its path, or null when the copy fails. */
suspend fun copyImageToInternalStorage(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    try {
        // Names the copy after the current time in milliseconds, inside filesDir.
        val file = File(context.filesDir, "animal_${System.currentTimeMillis()}.jpg")
        // If the resolver returns a null stream, the result is null, the same as when an exception
        // is thrown.
        val input = context.contentResolver.openInputStream(uri) ?: return@withContext null
        // Both streams are closed by use, even if copyTo throws.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        null
    }
}

/*
 * Moves farm records between the local Room database and a remote server through Retrofit. push
 * gathers the nine entity lists into one payload and uploads it. pull downloads the server's lists
 * and writes them locally in a single transaction. sync runs push and then pull, and reports
 * totals. Authenticated calls build a fresh client that carries the bearer token, while connect
 * uses an untokened client and an admin secret to obtain a key. Except for push and pull
 * themselves, every public method returns failures as SyncResult.Error instead of throwing.
 */
package com.fenmevex.farmmanager.data.sync

import androidx.room.withTransaction
import com.fenmevex.farmmanager.data.AppDatabase
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SyncRepository(
    val db: AppDatabase,
    private val serverUrl: String,
    private val apiToken: String,
) {
    private fun buildApi(): SyncApi {
        val base = serverUrl.trimEnd('/') + "/api/"
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer $apiToken")
                        .build()
                )
            }
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
            .create(SyncApi::class.java)
    }

    suspend fun push(): SyncPushResponse {
        // A new client is built on each call, so a changed serverUrl or apiToken only takes effect
        // through a new repository instance.
        val api = buildApi()
        val payload = SyncPushPayload(
            animals = db.animalDao().getAllAsList(),
            animalEvents = db.animalEventDao().getAll(),
            tasks = db.taskDao().getAllAsList(),
            projects = db.projectDao().getAllAsList(),
            equipment = db.equipmentDao().getAllAsList(),
            equipmentFaults = db.equipmentFaultDao().getAll(),
            equipmentParts = db.equipmentPartDao().getAll(),
            maintenanceSchedules = db.maintenanceScheduleDao().getAll(),
            feed = db.feedDao().getAllAsList(),
        )
        return api.push(payload)
    }

    suspend fun pull(): SyncPullResponse {
        val data = buildApi().pull()
        // Any failing insert rolls back all nine, so the local database never keeps a partial
        // pull. The response is returned only after the commit.
        db.withTransaction {
            db.projectDao().insertAll(data.projects)
            db.taskDao().insertAll(data.tasks)
            db.animalDao().insertAll(data.animals)
            db.animalEventDao().insertAll(data.animalEvents)
            db.equipmentDao().insertAll(data.equipment)
            db.equipmentFaultDao().insertAll(data.equipmentFaults)
            db.equipmentPartDao().insertAll(data.equipmentParts)
            db.maintenanceScheduleDao().insertAll(data.maintenanceSchedules)
            db.feedDao().insertAll(data.feed)
        }
        return data
    }

    suspend fun sync(): SyncResult {
        return try {
            // Pull runs only if push succeeded. An exception from either call skips straight to
            // the Error branch.
            val push = push()
            val pull = pull()
            // uploaded sums the counts the server reports, so {animals: 3, tasks: 2} gives 5.
            // downloaded sums the received list sizes, so 4 animals plus 1 feed gives 5.
            val uploaded = push.counts.values.sum()
            val downloaded = listOf(
                pull.animals.size, pull.animalEvents.size, pull.tasks.size,
                pull.projects.size, pull.equipment.size, pull.equipmentFaults.size,
                pull.equipmentParts.size, pull.maintenanceSchedules.size, pull.feed.size,
            ).sum()
            SyncResult.Success("Uploaded $uploaded records, downloaded $downloaded records")
        } catch (e: Exception) {
            SyncResult.Error(e.message ?: "Unknown error")
        }
    }

    /** Probe the server with the current token without modifying any local data. */
    suspend fun testConnection(): SyncResult {
        return try {
            // Reuses the pull request as a probe and discards the response, so nothing is written
            // locally.
            buildApi().pull()
            SyncResult.Success("Connected successfully")
        } catch (e: Exception) {
            SyncResult.Error(e.message ?: "Could not connect")
        }
    }

    /**
     * Register this device with the server using the admin secret and return a plaintext key.
     */
    suspend fun connect(
        adminSecret: String,
        farmSlug: String,
        keyName: String = "Android App",
    ): SyncResult {
        return try {
            val base = serverUrl.trimEnd('/') + "/api/"
            // This client has no bearer-token interceptor and no logging. The admin secret goes
            // only through createKey's arguments.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
            val api = Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .build()
                .create(SyncApi::class.java)
            val resp = api.createKey(adminSecret, farmSlug, CreateKeyRequest(keyName, farmSlug))
            // A blank key is treated as failure even when the HTTP call succeeded.
            if (resp.plaintextKey.isBlank()) {
                SyncResult.Error("Server returned an empty key")
            } else {
                SyncResult.Success(resp.plaintextKey)
            }
        } catch (e: HttpException) {
            // Reading the error body can itself fail, so any problem falls back to an empty
            // string.
            val body = try { e.response()?.errorBody()?.string().orEmpty() } catch (_: Exception) { "" }
            val detail = try { JSONObject(body).optString("detail", "") } catch (_: Exception) { "" }
            // A 403 with body {"detail":"bad secret"} becomes "HTTP 403: bad secret". A body that
            // is not JSON, or has no detail, falls back to the exception's message.
            SyncResult.Error("HTTP ${e.code()}: ${detail.ifBlank { e.message() ?: "HTTP error" }}")
        } catch (e: Exception) {
            SyncResult.Error(e.message ?: "Could not connect")
        }
    }
}

package com.fenmevex.farmmanager.data.sync

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit interface for the sync API.
 */
interface SyncApi {
    /**
     * Declares no headers or parameters. Lists missing from the reply fall back to the empty
     * defaults in SyncPullResponse.
     */
    @GET("sync/pull")
    suspend fun pull(): SyncPullResponse

    /**
     * The whole payload goes out as the request body.
     */
    @POST("sync/push")
    suspend fun push(@Body payload: SyncPushPayload): SyncPushResponse

    /**
     * Creates a named API key for the given farm, authorised by the admin secret header.
     * The response carries the plaintext key.
     */
    @POST("admin/farms/{slug}/keys")
    suspend fun createKey(
        @Header("X-Admin-Secret") adminSecret: String,
        @Path("slug") farmSlug: String,
        @Body request: CreateKeyRequest
    ): CreateKeyResponse
}

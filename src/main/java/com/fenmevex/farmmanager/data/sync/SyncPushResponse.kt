/*
 * Gson-mapped push reply: a synced_at string plus integer counts keyed by string.
 */
package com.fenmevex.farmmanager.data.sync

import com.google.gson.annotations.SerializedName

data class SyncPushResponse(
    @SerializedName("synced_at") val syncedAt: String = "",
    val counts: Map<String, Int> = emptyMap()
)

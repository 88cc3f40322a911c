/*
 * Request body naming a new API key; Gson serialises farmSlug under the JSON name farm_slug.
 */
package com.fenmevex.farmmanager.data.sync

import com.google.gson.annotations.SerializedName

data class CreateKeyRequest(
    val name: String,
    @SerializedName("farm_slug") val farmSlug: String = ""
)

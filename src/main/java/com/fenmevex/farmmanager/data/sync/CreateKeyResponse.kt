/*
 * Key-creation reply; Gson fills plaintextKey from the JSON field plaintext_key.
 */
package com.fenmevex.farmmanager.data.sync

import com.google.gson.annotations.SerializedName

data class CreateKeyResponse(
    val id: String = "",
    val name: String = "",
    @SerializedName("plaintext_key") val plaintextKey: String = ""
)

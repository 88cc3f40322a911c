/*
 * Closed outcome type: either Success or Error, each carrying only a message.
 */
package com.fenmevex.farmmanager.data.sync

sealed class SyncResult {
    data class Success(val message: String) : SyncResult()
    data class Error(val message: String) : SyncResult()
}

package com.fenmevex.farmmanager

/** The version that the drawer, the Settings header and the feedback texts show. */
object BuildConfig {
    const val VERSION_NAME = "0.6.1"
    const val VERSION_CODE = 10
}

package com.fenmevex.farmmanager.ui.screens

/**
 * Key function that maps every item to null.
 */
private object NullItemKey : (Any?) -> Nothing? {

    override fun invoke(it: Any?): Nothing? {
        return null
    }
}

/*
 * A key function that ignores its item and always returns null.
 */
package com.fenmevex.farmmanager.ui.screens

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

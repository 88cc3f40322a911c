package com.fenmevex.farmmanager.ui.screens

/**
 * Adapts a per-item key function to index lookups into items.
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}

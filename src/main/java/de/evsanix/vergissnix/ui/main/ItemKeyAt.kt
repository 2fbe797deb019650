/*
 * Looks up items at an index and returns that item's key.
 */
package de.evsanix.vergissnix.ui.main

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Looks up items at an index and returns that item's content type.
 */
package de.evsanix.vergissnix.ui.main

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Returns null for any item, so all items share one content type.
 */
package de.evsanix.vergissnix.ui.main

private object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

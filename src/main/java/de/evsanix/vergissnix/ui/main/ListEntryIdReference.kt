/*
 * Uses each list entry's key string as its identity.
 */
package de.evsanix.vergissnix.ui.main

private object ListEntryIdReference : (MainViewModel.ListEntry) -> String {
    override fun invoke(entry: MainViewModel.ListEntry): String = entry.key
}

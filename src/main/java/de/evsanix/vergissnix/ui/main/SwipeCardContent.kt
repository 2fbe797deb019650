/*
 * Shows one task inside a square-cornered card with a divider below, raising the card while the
 * row is being swiped.
 */
package de.evsanix.vergissnix.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import de.evsanix.vergissnix.data.Task

@Composable
private fun RowScope.SwipeCardContent(
    dismissState: SwipeToDismissBoxState,
    fragment: MainFragment,
    task: MainViewModel.TaskEntry,
    navigateToEditTask: (Task) -> Unit
) {
    // A settled swipe direction gives the plain card elevation, and either swipe direction
    // switches to the elevated card elevation.
    val elevation = when (dismissState.dismissDirection) {
        SwipeToDismissBoxValue.Settled -> CardDefaults.cardElevation()

        else -> CardDefaults.elevatedCardElevation()
    }
    Card(
        shape = RoundedCornerShape(0),
        elevation = elevation
    ) {
        // TaskInList is called with the fragment as its receiver.
        with(fragment) { TaskInList(task.task, navigateToEditTask) }
        HorizontalDivider()
    }
}

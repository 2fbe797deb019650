/*
 * Acts on a swipe of one task row: an end-to-start swipe marks the task done, cancels its
 * notification and offers a snackbar whose undo marks it not done again.
 */
package de.evsanix.vergissnix.ui.main

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.core.content.ContextCompat
import de.evsanix.vergissnix.Notifications
import de.evsanix.vergissnix.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DismissConfirmHandler(
    private val viewModel: MainViewModel,
    private val task: MainViewModel.TaskEntry,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(value: SwipeToDismissBoxValue): Boolean {
        if (value == SwipeToDismissBoxValue.EndToStart) {
            viewModel.markTaskDone(task.task)
            Notifications.cancelNotification(context, task.task.id)
            // showSnackbar suspends until the snackbar ends, so it runs in a coroutine on the
            // given scope.
            scope.launch {
                val result = snackbarHostState.showSnackbar(
                    message = ContextCompat.getString(context, R.string.taskDone),
                    actionLabel = ContextCompat.getString(context, R.string.undo)
                )
                if (result == SnackbarResult.ActionPerformed) {
                    viewModel.markTaskNotDone(task.task)
                }
            }
        }
        // Returns true for every value, so any swipe, including start-to-end, is accepted though
        // only end-to-start acts.
        return true
    }
}

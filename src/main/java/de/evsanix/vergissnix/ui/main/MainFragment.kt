/*
 * Builds the main task overview screen in Jetpack Compose: a scaffold with a filter action in the
 * top bar, an add button and a snackbar host, wrapped around a lazy list of header and task rows
 * fed by MainViewModel. TaskList observes currentTasks() and redraws when that LiveData emits,
 * while SelectFilterDialog writes the chosen filter back through setFilter. Swiping a task row
 * from left to right deletes it at once and offers an undo in the shared snackbar host that
 * re-adds the same Task. Swiping from right to left is decided by DismissConfirmHandler, and
 * header rows cannot be swiped.
 */
package de.evsanix.vergissnix.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.evsanix.vergissnix.R
import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.ui.main.MainViewModel.HeaderEntry
import de.evsanix.vergissnix.ui.main.MainViewModel.TaskEntry
import de.evsanix.vergissnix.ui.main.MainViewModel.TemporalGrouping
import kotlinx.coroutines.launch
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Groups the screen's composables as member functions; the class has no fields, so all state lives
 * in remember calls or in MainViewModel.
 */
class MainFragment {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TaskOverviewScreen(
        navigateToEditTask: (Task) -> Unit,
        navigateToCreateTask: () -> Unit,
    ) {
        // Kept across recompositions; setting it to true makes the content lambda compose the
        // filter dialog, and only the dialog's dismiss callback sets it back.
        var showFilter by remember { mutableStateOf(false) }
        // One host state is shared by the scaffold's SnackbarHost and by TaskList, so a delete
        // message raised inside a list row shows in this scaffold.
        val snackbarHostState = remember { SnackbarHostState() }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = stringResource(
                                R.string.app_name
                            )
                        )
                    },
                    actions = {
                        IconButton(
                            onClick = { showFilter = true },
                        ) {
                            Icon(Icons.Filled.FilterList, null)
                        }
                    },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            floatingActionButton = {
                AddTaskButton(
                    navigateToCreateTask
                )
            },
        ) { paddingValues ->
            if (showFilter) {
                // The trailing lambda is onDismiss; it runs for the dismiss button, a tap outside
                // the dialog and a filter choice, and clearing the flag drops the dialog on the
                // next composition.
                SelectFilterDialog {
                    showFilter = false
                }
            }
            // The scaffold's padding keeps the first and last rows clear of the top bar and the
            // bottom area.
            TaskList(
                modifier = Modifier.padding(paddingValues),
                navigateToEditTask = navigateToEditTask,
                snackbarHostState = snackbarHostState
            )
        }
    }

    @Composable
    fun AddTaskButton(
        navigateToCreateTask: () -> Unit
    ) {
        ExtendedFloatingActionButton(
            text = { Text(stringResource(id = R.string.add_task)) },
            icon = {
                Icon(
                    Icons.Filled.Add,
                    ""
                )
            },
            onClick = navigateToCreateTask,
        )
    }

    /**
     * The default viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
     * this list and SelectFilterDialog share one MainViewModel when both use the default, which is
     * how a filter choice reaches currentTasks().
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TaskList(
        viewModel: MainViewModel = viewModel(),
        modifier: Modifier,
        navigateToEditTask: (Task) -> Unit,
        snackbarHostState: SnackbarHostState
    ) {
        // Starts as an empty list until the LiveData emits, so the first frame can show no rows at
        // all.
        val tasks by viewModel.currentTasks().observeAsState(emptyList())
        // Scoped to this composition; it runs the suspending showSnackbar call, which
        // confirmValueChange cannot await itself.
        val scope = rememberCoroutineScope()
        // Captured during composition because confirmValueChange runs later, in a swipe callback
        // where stringResource cannot be called.
        val context = LocalContext.current
        LazyColumn(modifier = modifier) {
            // Keying by entry.key ties each row's remembered swipe state to its entry rather than
            // its position, so a row shifting after a delete keeps its own state; LazyColumn
            // requires these keys to be unique.
            items(
                tasks,
                key = { entry -> entry.key }
            ) { entry ->
                val dismissState = rememberSwipeToDismissBoxState(
                    confirmValueChange = {
                        if (it == SwipeToDismissBoxValue.StartToEnd) { // swipe from left to right
                            // Only task rows carry an undo action; header rows cannot be swiped.
                            val onUndo: (() -> Unit)? = if (entry is TaskEntry) {
                                // The task is removed before the snackbar is shown; undo only
                                // re-adds this same Task object through addTask.
                                val deletedTask = entry.task
                                // The semicolon ends the call, so the lambda on the next line
                                // becomes the value of onUndo instead of being parsed as a
                                // trailing lambda argument to deleteTask.
                                viewModel.deleteTask(deletedTask);
                                { viewModel.addTask(deletedTask) }
                            } else null

                            // Launched so the callback can return at once while the snackbar waits
                            // for its timeout or the action.
                            scope.launch {
                                val result = snackbarHostState.showSnackbar(
                                    context.getString(R.string.task_deleted),
                                    actionLabel = context.getString(R.string.undo),
                                    duration = SnackbarDuration.Short
                                )
                                // Dismissed leaves the deletion in place; ActionPerformed runs
                                // onUndo, which is null for a header and then does nothing.
                                when (result) {
                                    SnackbarResult.Dismissed -> {}
                                    SnackbarResult.ActionPerformed -> onUndo?.invoke()
                                }
                            }

                            // Returning true lets the row settle in the dismissed position.
                            true
                        } else if (entry is TaskEntry) { // swipe from right to left
                            // A new handler is built on each right-to-left swipe, and its Boolean
                            // result decides whether the row settles as dismissed.
                            DismissConfirmHandler(viewModel, entry, context, scope, snackbarHostState)
                                .invoke(it)
                        } else {
                            // Refuses the change for a header, so the row stays in place.
                            false
                        }
                    }
                )

                // Task rows can be swiped both ways; header rows not at all, as they hold nothing
                // to delete or mark done.
                SwipeToDismissBox(
                    state = dismissState,
                    enableDismissFromStartToEnd = entry is TaskEntry,
                    enableDismissFromEndToStart = entry is TaskEntry,
                    backgroundContent = {
                        if (dismissState.dismissDirection == SwipeToDismissBoxValue.EndToStart) {
                            // The right-to-left direction draws the handler's own background
                            // rather than the delete background.
                            DismissDoneIcon(dismissState)
                        } else {
                            // The target value turns to StartToEnd once the swipe would settle as
                            // dismissed, so the background stays transparent during a short drag
                            // and turns red only past that point.
                            val color = when (dismissState.targetValue) {
                                SwipeToDismissBoxValue.Settled -> Color.Transparent
                                else -> MaterialTheme.colorScheme.error
                            }
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(color)
                                    .padding(horizontal = 14.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Placed at the start edge, because a left-to-right swipe uncovers
                                // that side first.
                                Icon(
                                    Icons.Default.Delete,
                                    contentDescription = "",
                                    tint = MaterialTheme.colorScheme.onError
                                )
                            }
                        }
                    },
                ) {
                    // Header entries show their group title; task entries show a clickable row
                    // that passes its Task to navigateToEditTask.
                    when (entry) {
                        is HeaderEntry -> ListHeader(entry)
                        is TaskEntry -> TaskInList(task = entry.task) {
                            navigateToEditTask.invoke(it)
                        }
                    }
                }
                // The divider sits inside each item, so it follows headers as well as tasks and
                // scrolls and disappears with its row.
                Divider(Modifier.padding(vertical = 6.dp))
            }
        }
    }

    /**
     * The default header lets this be called with no argument and then shows the TODAY title.
     */
    @Composable
    fun ListHeader(
        header: HeaderEntry = HeaderEntry(
            TemporalGrouping.TODAY
        )
    ) {
        // As an expression over the enum, this when must be exhaustive, so adding a
        // TemporalGrouping constant fails to compile until it has a string here.
        val headerString = when (header.temporalGrouping) {
            TemporalGrouping.OVERDUE -> stringResource(id = R.string.overdue)
            TemporalGrouping.TODAY -> stringResource(id = R.string.today)
            TemporalGrouping.TOMORROW -> stringResource(id = R.string.tomorrow)
            TemporalGrouping.THIS_WEEK -> stringResource(id = R.string.this_week)
            TemporalGrouping.THIS_MONTH -> stringResource(id = R.string.this_month)
            TemporalGrouping.LATER -> stringResource(id = R.string.later)
        }
        Text(
            text = headerString,
            modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.primary
        )
    }

    @Composable
    fun TaskInList(
        task: Task,
        navigateToEditTask: (Task) -> Unit
    ) {
        // A task with null text shows "??" in its row, and the supporting line appears only when
        // time is non-null.
        ListItem(
            headlineContent = { Text(task.text ?: "??") },
            modifier = Modifier.clickable { navigateToEditTask(task) },
            supportingContent = {
                task.time?.let {
                    // Uses the localized SHORT style of the default locale; the preview time, for
                    // example, reads like "2/4/23, 11:10 AM" in US English.
                    Text(
                        it.format(
                            DateTimeFormatter.ofLocalizedDateTime(
                                FormatStyle.SHORT
                            )
                        ),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        )
    }

    @Preview(showBackground = true)
    @Composable
    fun TaskInListPreview() {
        // Uses a fixed date in the device's own zone, so the preview looks the same wherever it is
        // rendered.
        val task = Task(
            text = "Create a reminder app",
            time = ZonedDateTime.of(2023, 2, 4, 11, 10, 0, 0, ZoneId.systemDefault())
        )
        TaskInList(task = task) {}
    }

    @Composable
    fun SelectFilterDialog(
        viewModel: MainViewModel = viewModel(),
        onDismiss: () -> Unit,
    ) {
        // A tap outside the dialog and the single dismiss button both call onDismiss; there is no
        // separate cancel path.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = onDismiss,
                ) {
                    Text(
                        text = stringResource(id = R.string.dismiss)
                    )
                }
            },
            title = {
                Text(text = stringResource(id = R.string.show_tasks))
            },
            text = {
                val filter = viewModel.filter.observeAsState()
                Column(Modifier.selectableGroup()) {
                    // Builds one row per TaskFilter constant in declaration order; a row is marked
                    // selected when it equals the observed filter, and while that value is still
                    // null no row is selected.
                    TaskFilter.entries.forEach { entry ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .selectable(
                                    selected = (entry == filter.value),
                                    onClick = {
                                        viewModel.setFilter(entry)
                                        onDismiss()
                                    },
                                    role = Role.RadioButton
                                )
                                .padding(horizontal = 4.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // With onClick set to null the radio button takes no clicks itself, so
                            // the whole row's selectable modifier stays the only click target and
                            // the row is read as a single radio option.
                            RadioButton(
                                selected = entry == filter.value,
                                onClick = null
                            )
                            Text(
                                text = when (entry) {
                                    // This when is also exhaustive over the enum, so every new
                                    // TaskFilter constant needs a label here before the code
                                    // compiles.
                                    TaskFilter.DONE -> stringResource(id = R.string.done)
                                    TaskFilter.COMING_WEEK -> stringResource(id = R.string.upcoming_week)
                                    TaskFilter.COMING_MONTH -> stringResource(id = R.string.upcoming_month)
                                    TaskFilter.COMING_ALL -> stringResource(id = R.string.all_open)
                                },
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(start = 16.dp)
                            )
                        }
                    }
                }
            }
        )
    }

}

package de.evsanix.vergissnix

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.evsanix.vergissnix.ui.main.EditTaskFragment
import de.evsanix.vergissnix.ui.main.MainFragment
import de.evsanix.vergissnix.ui.theme.AppTheme

/**
 * This object contains lambda implementations of screen navigation
 */
internal object AppNavigation {
    var content: @Composable () -> Unit = {
        val navController = rememberNavController()
        AppTheme {
            // startDestination must match one of the route strings registered below.
            NavHost(
                navController,
                startDestination = "taskOverview"
            ) {
                composable("taskOverview") {
                    MainFragment().TaskOverviewScreen(
                        navigateToEditTask = { task ->
                            navController.navigate("editTask/${task.id}")
                        },
                        navigateToCreateTask = {
                            navController.navigate("createTask")
                        }
                    )
                }
                // The {taskId} placeholder is filled from task.id by navigateToEditTask; the argument
                // is read as a string and is null when absent.
                composable("editTask/{taskId}") {
                    EditTaskFragment().EditTask(
                        taskId = it.arguments?.getString("taskId"),
                        navigateUp = {
                            navController.popBackStack()
                        })
                }
                composable("createTask") {
                    // Same editor with createTask set and no taskId; finishing pops back to the
                    // previous entry instead of pushing the overview again.
                    EditTaskFragment().EditTask(
                        createTask = true,
                        navigateUp = {
                            navController.popBackStack()
                        })
                }
            }
        }
    }
}

package de.evsanix.vergissnix.ui.main

import de.evsanix.vergissnix.data.Task
import java.time.LocalDate

/**
 * Done shows done tasks; the others show open tasks due within a week or a month from today, or
 * all of them, overdue ones included.
 */
enum class TaskFilter {
    DONE, COMING_WEEK, COMING_MONTH, COMING_ALL;

    fun shows(task: Task, today: LocalDate): Boolean {
        val date = task.time?.toLocalDate()
        return when (this) {
            DONE -> task.done
            COMING_WEEK -> !task.done && date != null && !date.isAfter(today.plusWeeks(1))
            COMING_MONTH -> !task.done && date != null && !date.isAfter(today.plusMonths(1))
            COMING_ALL -> !task.done
        }
    }
}

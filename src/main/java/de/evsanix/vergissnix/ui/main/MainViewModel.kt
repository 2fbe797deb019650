/*
 * Backs the task overview. It merges every task from TaskDatabase with the chosen TaskFilter into
 * a list of ListEntry items: a header naming a TemporalGrouping, followed by that group's tasks in
 * time order. The list is recomputed whenever either source changes. Save, delete and done calls
 * go straight to the database, whose reload sends the new tasks back through the same list.
 */
package de.evsanix.vergissnix.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.data.TaskDatabase
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val database = TaskDatabase.get(application)

    private val currentFilter = MutableLiveData(TaskFilter.COMING_ALL)
    val filter: LiveData<TaskFilter> = currentFilter

    private val entries = MediatorLiveData<List<ListEntry>>().apply {
        // One lambda serves both sources. It reads the current value of each, so it does not
        // matter which one fired, and it takes now afresh, so tasks only move between groups when
        // something triggers a recompute.
        val update = { _: Any? ->
            value = listEntries(database.tasks.value.orEmpty(), currentFilter.value!!, ZonedDateTime.now())
        }
        addSource(database.tasks, update)
        addSource(currentFilter, update)
    }

    fun currentTasks(): LiveData<List<ListEntry>> = entries

    fun setFilter(filter: TaskFilter) {
        currentFilter.value = filter
    }

    fun addTask(task: Task) {
        database.saveTask(task)
    }

    fun deleteTask(task: Task) = database.deleteTask(task)

    fun markTaskDone(task: Task) = database.setDone(task, true)

    fun markTaskNotDone(task: Task) = database.setDone(task, false)

    sealed class ListEntry {
        // The prefixes keep header keys and task keys apart, so a header can never share a key
        // with a task.
        abstract val key: String
    }

    data class HeaderEntry(val temporalGrouping: TemporalGrouping) : ListEntry() {
        override val key get() = "header-$temporalGrouping"
    }

    data class TaskEntry(val task: Task) : ListEntry() {
        override val key get() = "task-${task.id}"
    }

    enum class TemporalGrouping {
        OVERDUE, TODAY, TOMORROW, THIS_WEEK, THIS_MONTH, LATER;

        companion object {
            /**
             * Weeks run from Monday to Sunday; a task without a time counts as later.
             */
            fun of(time: ZonedDateTime?, now: ZonedDateTime): TemporalGrouping {
                val today = now.toLocalDate()
                val date = time?.toLocalDate() ?: return LATER
                return when {
                    // Checked before the date cases, so with now at 14:00, a task today at 09:00
                    // is OVERDUE, not TODAY.
                    time.isBefore(now) -> OVERDUE
                    date == today -> TODAY
                    date == today.plusDays(1) -> TOMORROW
                    // nextOrSame(SUNDAY) is this week's Sunday, or today on a Sunday. For example,
                    // on Wednesday the 10th, Friday the 12th is THIS_WEEK and Monday the 15th is
                    // not.
                    !date.isAfter(today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))) -> THIS_WEEK
                    // Only reached for dates after this Sunday. If the month ends before that
                    // Sunday, every later date falls straight to LATER.
                    !date.isAfter(today.with(TemporalAdjusters.lastDayOfMonth())) -> THIS_MONTH
                    else -> LATER
                }
            }
        }
    }

    companion object {
        /**
         * The tasks that the filter shows, in time order, with a header before each group.
         */
        fun listEntries(tasks: List<Task>, filter: TaskFilter, now: ZonedDateTime): List<ListEntry> =
            tasks.filter { filter.shows(it, now.toLocalDate()) }
                .sortedWith(compareBy(nullsLast()) { it.time })
                .groupBy { TemporalGrouping.of(it.time, now) }
                .flatMap { (grouping, group) -> listOf(HeaderEntry(grouping)) + group.map(::TaskEntry) }
    }
}

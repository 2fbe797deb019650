/*
 * Tests the grouping of task times into buckets relative to a fixed now, the list of header and
 * task entries the view model builds, and the limits of each task filter. All times are built in
 * the system zone, so the wall-clock values compared do not depend on the machine running the
 * tests. The grouping test probes each bucket at its edge. The entries test feeds tasks out of
 * order and expects them sorted, with done tasks dropped and one header before each non-empty
 * group. The filter test puts open tasks just inside and outside each week and month limit.
 */
package de.evsanix.vergissnix.ui.main

import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.ui.main.MainViewModel.HeaderEntry
import de.evsanix.vergissnix.ui.main.MainViewModel.TaskEntry
import de.evsanix.vergissnix.ui.main.MainViewModel.TemporalGrouping
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

class MainViewModelTest {
    // A Wednesday
    private val now = at(2026, 12, 16, 15, 0)

    /**
     * Uses the system zone so the tests match whatever zone the grouping code compares in.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int, minute: Int): ZonedDateTime =
        LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault())

    @Test
    fun groupBoundaries() {
        // Each case sits on an edge: 14:59 is one minute before now, Sunday the 20th is four days
        // after Wednesday the 16th, and Monday the 21st starts the rest of the month.
        val cases = listOf(
            at(2026, 12, 16, 14, 59) to TemporalGrouping.OVERDUE,
            at(2026, 12, 16, 23, 59) to TemporalGrouping.TODAY,
            at(2026, 12, 17, 0, 0) to TemporalGrouping.TOMORROW,
            at(2026, 12, 20, 23, 59) to TemporalGrouping.THIS_WEEK,
            at(2026, 12, 21, 0, 0) to TemporalGrouping.THIS_MONTH,
            at(2026, 12, 31, 23, 59) to TemporalGrouping.THIS_MONTH,
            at(2027, 1, 1, 0, 0) to TemporalGrouping.LATER,
        )
        // The time string is the failure message, naming the case that broke.
        cases.forEach { (time, grouping) -> assertEquals(time.toString(), grouping, TemporalGrouping.of(time, now)) }
        // Sunday ends the week even when the month ends before it.
        assertEquals(TemporalGrouping.THIS_WEEK, TemporalGrouping.of(at(2026, 10, 3, 9, 0), at(2026, 9, 30, 9, 0)))
    }

    @Test
    fun entriesInTimeOrderWithAHeaderBeforeEachGroup() {
        val later = Task(1, "later", at(2027, 3, 1, 8, 0))
        val overdue = Task(2, "overdue", at(2026, 12, 1, 8, 0))
        val tomorrow = Task(3, "tomorrow", at(2026, 12, 17, 8, 0))
        val done = Task(4, "done", at(2026, 12, 17, 9, 0), done = true)
        // The tasks are passed out of order, and the done task is due tomorrow but still left out.
        val entries = MainViewModel.listEntries(listOf(later, done, tomorrow, overdue), TaskFilter.COMING_ALL, now)
        // Groups without tasks, such as TODAY, get no header.
        assertEquals(
            listOf(
                HeaderEntry(TemporalGrouping.OVERDUE), TaskEntry(overdue),
                HeaderEntry(TemporalGrouping.TOMORROW), TaskEntry(tomorrow),
                HeaderEntry(TemporalGrouping.LATER), TaskEntry(later),
            ),
            entries
        )
        // No key repeats, whether it belongs to a header or to a task.
        assertEquals(entries.size, entries.map { it.key }.toSet().size)
    }

    @Test
    fun filterLimits() {
        val today = now.toLocalDate()
        // Only the time is set, at noon, so no task sits on a midnight edge.
        fun open(date: LocalDate) = Task(time = date.atTime(12, 0).atZone(ZoneId.systemDefault()))
        val overdue = open(today.minusDays(5))
        val done = open(today).copy(done = true)
        // Ordered by date: the week filter should keep the first two, the month filter the first
        // four.
        val open = listOf(
            overdue, open(today.plusDays(7)), open(today.plusDays(8)), open(today.plusMonths(1)),
            open(today.plusMonths(1).plusDays(1))
        )
        val cases = mapOf(
            TaskFilter.DONE to listOf(done),
            TaskFilter.COMING_WEEK to open.take(2),
            TaskFilter.COMING_MONTH to open.take(4),
            TaskFilter.COMING_ALL to open,
        )
        val all = open + done
        // Filtering keeps list order, so each expected list must follow that order.
        cases.forEach { (filter, shown) -> assertEquals(filter.name, shown, all.filter { filter.shows(it, today) }) }
    }
}

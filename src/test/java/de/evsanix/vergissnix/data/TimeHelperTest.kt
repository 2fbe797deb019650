/*
 * Checks the date and time suggestion lists and the epoch-millisecond conversions of TimeHelper;
 * all date cases are measured from one captured today.
 */
package de.evsanix.vergissnix.data

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate
import java.time.LocalTime

class TimeHelperTest {
    /**
     * Read once, so every expectation in a test refers to the same day.
     */
    private val today = LocalDate.now()

    @Test
    fun dateRecommendationsAddTaskAndSelectedDateInOrderWithoutRepeats() {
        assertEquals(
            listOf(today, today.plusDays(1), today.plusDays(2)),
            TimeHelper.getDateRecommendations(null, null)
        )
        // One extra date lies before and one after the three defaults; both are merged in date
        // order.
        assertEquals(
            listOf(today.minusDays(3), today, today.plusDays(1), today.plusDays(2), today.plusDays(9)),
            TimeHelper.getDateRecommendations(today.plusDays(9), today.minusDays(3))
        )
        // Dates already among the defaults add nothing, so the size stays 3.
        assertEquals(3, TimeHelper.getDateRecommendations(today.plusDays(1), today).size)
    }

    @Test
    fun timeRecommendationsCompareWholeMinutes() {
        val recommendations = TimeHelper.getTimeRecommendations(LocalTime.of(9, 30, 15), LocalTime.of(9, 30))
        assertEquals(recommendations.sorted(), recommendations)
        // 9:30:15 and 9:30 fall in the same minute, so only one 9:30 appears.
        assertEquals(1, recommendations.count { it == LocalTime.of(9, 30) })
        // Without arguments the list is one entry shorter, so the shared minute adds exactly one
        // entry.
        assertEquals(recommendations.size - 1, TimeHelper.getTimeRecommendations(null, null).size)
    }

    @Test
    fun epochMillisAreTheUtcDay() {
        val date = LocalDate.of(2026, 3, 29)
        assertEquals(1774742400000, date.toEpochMillis())
        // 86_399_999 ms is one millisecond short of a full day, so it still maps to the same date.
        assertEquals(date, TimeHelper.localDateOfEpochMillis(date.toEpochMillis() + 86_399_999))
    }
}

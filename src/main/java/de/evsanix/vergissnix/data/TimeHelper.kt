package de.evsanix.vergissnix.data

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

object TimeHelper {
    private val suggestedTimes = listOf(LocalTime.of(8, 0), LocalTime.of(12, 0), LocalTime.of(18, 0))

    /**
     * Today, tomorrow and the day after, plus the task's own date and the selected one, in order
     * and without repeats; the picker chip is never selected, so a picked date shows here.
     */
    fun getDateRecommendations(taskDate: LocalDate?, selectedDate: LocalDate?): List<LocalDate> {
        val today = LocalDate.now()
        return (listOf(today, today.plusDays(1), today.plusDays(2)) + listOfNotNull(taskDate, selectedDate))
            .distinct()
            .sorted()
    }

    /**
     * A few times of day, plus the task's own time and the selected one, compared at whole minutes.
     */
    fun getTimeRecommendations(taskTime: LocalTime?, selectedTime: LocalTime?): List<LocalTime> =
        (suggestedTimes + listOfNotNull(taskTime, selectedTime))
            .map { it.truncatedTo(ChronoUnit.MINUTES) }
            .distinct()
            .sorted()

    /**
     * The date picker counts days in UTC milliseconds.
     */
    fun localDateOfEpochMillis(millis: Long): LocalDate =
        Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
}

fun LocalDate.toEpochMillis(): Long = atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

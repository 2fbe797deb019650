package de.evsanix.vergissnix.data

import java.time.ZonedDateTime

/**
 * A task with its reminder time; id 0 marks a task that is not stored yet.
 */
data class Task(
    val id: Long = 0,
    val text: String? = null,
    val time: ZonedDateTime? = null,
    val done: Boolean = false,
)

/*
 * Holds the editor's state as LiveData: the text, date and time being edited and the task they
 * came from. This state survives recreation of the screen. loadTaskById fills it from TaskDatabase
 * once, and the setters record the user's changes. saveTask then combines them into a task, writes
 * it, and schedules its reminder under the id the database returned.
 */
package de.evsanix.vergissnix.ui.main

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.evsanix.vergissnix.Notifications
import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.data.TaskDatabase
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

class EditTaskViewModel(application: Application) : AndroidViewModel(application) {
    private val database = TaskDatabase.get(application)

    private val currentText = MutableLiveData<String>()
    private val currentDate = MutableLiveData<LocalDate>()
    private val currentTime = MutableLiveData<LocalTime>()
    private val loadedTask = MutableLiveData<Task>()
    val text: LiveData<String> = currentText
    val date: LiveData<LocalDate> = currentDate
    val time: LiveData<LocalTime> = currentTime
    val originalTask: LiveData<Task> = loadedTask

    /**
     * Loads the task once; later calls, made on every recomposition, keep the user's edits.
     */
    fun loadTaskById(id: Long) {
        if (loadedTask.value != null) return
        // An unknown id leaves every field unset and loadedTask null, so a later save inserts a
        // new task.
        val task = database.getTask(id) ?: return
        loadedTask.value = task
        currentText.value = task.text
        currentDate.value = task.time?.toLocalDate()
        currentTime.value = task.time?.toLocalTime()
    }

    fun setText(text: String) {
        currentText.value = text
    }

    fun setDate(date: LocalDate) {
        currentDate.value = date
    }

    fun setTime(time: LocalTime) {
        currentTime.value = time
    }

    /**
     * Stores a new task or updates the loaded one, at date and time in the system zone, and
     * schedules its reminder.
     */
    fun saveTask(context: Context) {
        // Starting from the loaded task keeps its id and done flag, so the save replaces that row;
        // a fresh Task has id 0 and is inserted. ZonedDateTime.of fails on a null date or time, so
        // both must be set before this runs.
        val task = (loadedTask.value ?: Task()).copy(
            text = text.value,
            time = ZonedDateTime.of(date.value, time.value, ZoneId.systemDefault()),
        )
        val id = database.saveTask(task)
        // The copy with the returned id matters for new tasks, whose own id is still 0 and would
        // not lead ReminderReceiver to any row.
        Notifications.scheduleNotification(context, task.copy(id = id))
    }
}

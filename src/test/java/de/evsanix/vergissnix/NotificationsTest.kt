/*
 * Robolectric tests for the reminder path. Each task is saved in TaskDatabase and scheduled. The
 * recorded alarms are then fired by sending their PendingIntents, and the main looper is run so
 * that ReminderReceiver handles the broadcasts. The tests check the posted notification and what
 * it opens, that scheduling again replaces an alarm and cancelling removes it, and that deleted or
 * done tasks post nothing.
 */
package de.evsanix.vergissnix

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.data.TaskDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val database = TaskDatabase.get(context)

    private fun scheduled(text: String, time: ZonedDateTime = ZonedDateTime.now().plusHours(1)): Task {
        val task = Task(text = text, time = time)
        // The returned copy carries the database id that keys the alarm, the same id
        // ReminderReceiver looks up.
        return task.copy(id = database.saveTask(task)).also { Notifications.scheduleNotification(context, it) }
    }

    private fun fireAll() {
        // send() only queues the broadcast; idling the main looper then delivers it to
        // ReminderReceiver.
        alarms.scheduledAlarms.forEach { it.operation!!.send() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reminderPostsNotificationThatOpensTheApp() {
        val task = scheduled("Buy milk")
        fireAll()
        val notification = notifications.allNotifications.single()
        // The notification's title extra holds the content title, which showNotification sets from
        // the task text.
        assertEquals("Buy milk", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className
        )
        // Cancelling by task id also removes the shown notification, since notify used the same
        // id.
        Notifications.cancelNotification(context, task.id)
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun savingAgainReplacesTheReminderAndCancelRemovesIt() {
        val task = scheduled("Dentist")
        val later = task.time!!.plusDays(1)
        // Scheduling again with the same id replaces the alarm, so exactly one remains, at the
        // later time.
        Notifications.scheduleNotification(context, task.copy(time = later))
        assertEquals(later.toInstant().toEpochMilli(), alarms.scheduledAlarms.single().triggerAtTime)
        Notifications.cancelNotification(context, task.id)
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun deletedOrDoneTaskPostsNothing() {
        // Both alarms still fire: the receiver finds one task missing and the other done, and
        // posts neither.
        database.deleteTask(scheduled("Gone"))
        database.setDone(scheduled("Finished"), true)
        fireAll()
        assertEquals(0, notifications.allNotifications.size)
    }
}

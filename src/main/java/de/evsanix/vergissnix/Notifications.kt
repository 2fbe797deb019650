/*
 * Schedules, posts and cancels task reminders. scheduleNotification sets a wake-up alarm at the
 * task's time whose broadcast PendingIntent carries the task id. When that alarm fires,
 * ReminderReceiver reloads the task from TaskDatabase and calls showNotification only if the task
 * still exists and is not done. The task id, narrowed to Int, is the request code of both
 * PendingIntents and the id of the posted notification, so scheduling, cancelling and the shown
 * notification all refer to the same task.
 */
package de.evsanix.vergissnix

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.data.TaskDatabase

/**
 * Task reminders: an alarm per task id that fires [ReminderReceiver], which posts the
 * notification.
 */
object Notifications {
    private const val CHANNEL_ID = "reminders"
    const val EXTRA_TASK_ID = "taskId"

    /**
     * Saving a task again replaces its pending reminder, as both use the same PendingIntent.
     */
    fun scheduleNotification(context: Context, task: Task) {
        // A task without a time gets no alarm.
        val time = task.time ?: return
        context.getSystemService(AlarmManager::class.java)!!
            .set(AlarmManager.RTC_WAKEUP, time.toInstant().toEpochMilli(), reminderIntent(context, task.id))
    }

    /**
     * Cancels the task's pending reminder and its shown notification.
     */
    fun cancelNotification(context: Context, id: Long) {
        context.getSystemService(AlarmManager::class.java)!!.cancel(reminderIntent(context, id))
        // Uses the same Int id that showNotification posts under, so the shown notification
        // disappears too.
        NotificationManagerCompat.from(context).cancel(id.toInt())
    }

    fun showNotification(context: Context, task: Task) {
        val manager = NotificationManagerCompat.from(context)
        // Creating the channel on every post is allowed; for an id that already exists, the call
        // only updates the channel's name.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.reminders))
                .build()
        )
        // Using the task id as request code gives each task its own open-app PendingIntent instead
        // of one shared by all.
        val openApp = PendingIntent.getActivity(
            context, task.id.toInt(), Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_baseline_access_time_24)
            .setContentTitle(task.text)
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()
        manager.notify(task.id.toInt(), notification)
    }

    /**
     * Extras are not part of a PendingIntent's identity, so one id always yields the same
     * PendingIntent, and FLAG_UPDATE_CURRENT puts the new extras into it.
     */
    private fun reminderIntent(context: Context, id: Long): PendingIntent = PendingIntent.getBroadcast(
        context,
        id.toInt(),
        Intent(context, ReminderReceiver::class.java).putExtra(EXTRA_TASK_ID, id),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
}

/**
 * Posts the reminder of a task that still exists and is open.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra gives 0, which no stored row has because AUTOINCREMENT ids start at 1,
        // so getTask returns null and nothing is posted.
        val task = TaskDatabase.get(context).getTask(intent.getLongExtra(Notifications.EXTRA_TASK_ID, 0)) ?: return
        if (!task.done) Notifications.showNotification(context, task)
    }
}

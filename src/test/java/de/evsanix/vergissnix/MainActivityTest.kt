/*
 * Robolectric UI tests that launch MainActivity and drive the app through Compose semantics: the
 * overview, the editor, filters, swipes and themes. Tasks are set up by saving straight into
 * TaskDatabase on the UI thread. Results are checked on screen and also underneath: in the
 * database's task list, in the table file, and in the alarms recorded by Robolectric's
 * AlarmManager shadow. Texts are matched by their English strings. Times are built in the system
 * zone and formatted in the locale's short time style, the same way the chips are expected to show
 * them.
 */
package de.evsanix.vergissnix

import android.Manifest
import android.app.AlarmManager
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.text.TextLayoutResult
import de.evsanix.vergissnix.data.Task
import de.evsanix.vergissnix.data.TaskDatabase
import de.evsanix.vergissnix.ui.theme.md_theme_dark_primary
import de.evsanix.vergissnix.ui.theme.md_theme_light_primary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Launches MainActivity before each test and gives access to both the activity and its Compose
     * tree.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Getters rather than stored fields, because the activity exists only once the rule has
     * launched it. After a recreate, the same application context still returns the same
     * TaskDatabase instance.
     */
    private val database get() = TaskDatabase.get(rule.activity)
    private val alarms get() = shadowOf(rule.activity.getSystemService(AlarmManager::class.java))

    /**
     * Builds a time in the system zone, the zone the app uses when it stores and groups times.
     */
    private fun at(date: LocalDate, hour: Int, minute: Int = 0) =
        ZonedDateTime.of(date, LocalTime.of(hour, minute), ZoneId.systemDefault())

    private fun addTask(text: String, time: ZonedDateTime, done: Boolean = false): Task {
        val task = Task(text = text, time = time, done = done)
        // saveTask sets LiveData values, which must happen on the main thread. Copying in the
        // returned id makes the result equal to what the database later reads back.
        return task.copy(id = rule.runOnUiThread { database.saveTask(task) })
    }

    /**
     * Formats the label the way the time chips show it, in the locale's short style.
     */
    private fun timeLabel(hour: Int, minute: Int = 0) =
        LocalTime.of(hour, minute).format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))

    private fun save() = rule.onNodeWithContentDescription("Save")

    /**
     * Finds the filter icon as the first clickable node that has no text. hasText with an empty
     * substring matches every node that has any text, so the negation keeps only nodes without
     * text.
     */
    private fun filterIcon() = rule.onAllNodes(hasClickAction() and !hasText("", substring = true)).onFirst()

    @Test
    fun startShowsOverviewAndAsksForNotifications() {
        rule.onNodeWithText("Vergissnix").assertExists()
        rule.onNodeWithText("Add task", useUnmergedTree = true).assertExists()
        assertEquals(
            Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.single()
        )
    }

    /**
     * GetTextLayoutResult fills the list with the node's laid-out text, whose style holds the
     * color actually used to draw it.
     */
    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(text).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.color
    }

    @Test
    fun lightSystemSettingGivesLightColors() {
        // A single task due tomorrow makes a Tomorrow header appear, and the header is expected in
        // the primary color.
        addTask("Dentist", at(LocalDate.now().plusDays(1), 12))
        assertEquals(md_theme_light_primary, textColor("Tomorrow"))
    }

    /**
     * The night qualifier switches on the system dark mode that isSystemInDarkTheme reads.
     */
    @Test
    @Config(qualifiers = "night")
    fun darkSystemSettingGivesDarkColors() {
        addTask("Dentist", at(LocalDate.now().plusDays(1), 12))
        assertEquals(md_theme_dark_primary, textColor("Tomorrow"))
    }

    @Test
    fun createTaskStoresItAndSchedulesItsReminder() {
        rule.onNodeWithText("Add task", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Add").assertExists()
        save().assertIsNotEnabled()
        // Text made only of spaces must keep save disabled even once a date and time are chosen,
        // as the check after the time chip shows.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        // Matched by substring because the chip's label holds more than the word in brackets.
        rule.onNodeWithText("(Tomorrow)", substring = true).performClick()
        rule.onNodeWithText(timeLabel(18)).performClick()
        save().assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("Buy milk")
        save().assertIsEnabled().performClick()

        rule.onNodeWithText("Buy milk").assertExists()
        rule.onNodeWithText("Tomorrow").assertExists()
        val due = at(LocalDate.now().plusDays(1), 18)
        // single() also proves that exactly one alarm was set, at the chosen time in epoch
        // milliseconds.
        assertEquals(due.toInstant().toEpochMilli(), alarms.scheduledAlarms.single().triggerAtTime)
        // Kept in the database file, not just in memory.
        SQLiteDatabase.openDatabase(rule.activity.getDatabasePath("tasks.db").path, null, SQLiteDatabase.OPEN_READONLY)
            .rawQuery("SELECT text, time FROM task", null).use {
                assertTrue(it.moveToFirst())
                assertEquals("Buy milk", it.getString(0))
                // The time column holds epoch milliseconds, the same value the alarm was set to.
                assertEquals(due.toInstant().toEpochMilli(), it.getLong(1))
            }
        // After the activity is recreated, the overview still lists the task.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Buy milk").assertExists()
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the time dialog's buttons
    fun pickerDialogsSetDateAndTimeFromTodayOn() {
        rule.onNodeWithText("Add task", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Pick date").performClick()
        val yesterday = LocalDate.now().minusDays(1)
        // The picker opens on today's month; yesterday may lie in the month before.
        if (yesterday.month == LocalDate.now().month) {
            // Days before today are expected to be disabled in the picker, where each day is
            // labelled with its FULL localized date.
            rule.onNodeWithText(yesterday.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)))
                .assertIsNotEnabled()
        }
        // Confirming without a choice takes the picker's default, which is expected to be today.
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("(Today)", substring = true).assertIsSelected()
        // One hour from now, as a whole hour. At 23:xx this wraps to 0, and the chip for that hour
        // with minute 0 is expected selected after the time dialog is confirmed unchanged.
        val nextHour = LocalTime.now().plusHours(1).hour
        rule.onNodeWithText("Pick time").performClick()
        rule.onNodeWithText("Choose time").assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText(timeLabel(nextHour)).assertIsSelected()
    }

    @Test
    fun editTaskKeepsUserInputAndUpdatesSameTask() {
        val date = LocalDate.now().plusDays(2)
        // addTask returns the task with its id, so the later comparison proves that the same row
        // was updated rather than a second one added.
        val task = addTask("Call Anna", at(date, 9, 30))
        rule.onNodeWithText("Call Anna").performClick()
        rule.onNodeWithText("Edit task").assertExists()
        rule.onNodeWithText(timeLabel(9, 30)).assertIsSelected()
        // The date chip is found by day and month in dd.MM. form, as part of its label.
        rule.onNodeWithText(date.format(DateTimeFormatter.ofPattern("dd.MM.")), substring = true).assertIsSelected()
        rule.onNode(hasSetTextAction()).performTextReplacement("Call Anna back")
        rule.onNodeWithText(timeLabel(18)).performClick()
        // Recreating between the edits and the save checks that the view model keeps the edited
        // text and time, and that loadTaskById does not reload the stored values.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Call Anna back").assertExists()
        save().performClick()

        // A list holding only this task shows the save replaced it in place: the time moved to
        // 18:00 while the date and id stayed.
        assertEquals(listOf(task.copy(text = "Call Anna back", time = at(date, 18))), database.tasks.value)
        assertEquals(at(date, 18).toInstant().toEpochMilli(), alarms.scheduledAlarms.single().triggerAtTime)

        rule.onNodeWithText("Call Anna back").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Never mind")
        // Going back without saving drops the new text, so the overview still shows the saved one.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Call Anna back").assertExists()
    }

    @Test
    fun overviewGroupsTasksUnderHeaders() {
        // Three tasks land in OVERDUE, TOMORROW and LATER. Two months ahead is always past the end
        // of this month.
        addTask("Late", ZonedDateTime.now().minusDays(1))
        addTask("Soon", at(LocalDate.now().plusDays(1), 12))
        addTask("Far", ZonedDateTime.now().plusMonths(2))
        val order = listOf("Overdue", "Late", "Tomorrow", "Soon", "Later", "Far")
        val tops = order.map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // Sorted tops equal to the listed order mean each header sits above its own task, and the
        // groups run in time order.
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun filterShowsWhatItNames() {
        // The done task lies two hours in the past, so it would appear if the default filter
        // showed done tasks.
        addTask("Washed", ZonedDateTime.now().minusHours(2), done = true)
        addTask("Dentist", at(LocalDate.now().plusDays(3), 12))
        addTask("In a fortnight", at(LocalDate.now().plusDays(14), 12))
        fun chooseFilter(label: String) {
            filterIcon().performClick()
            rule.onNodeWithText("Show tasks").assertExists()
            rule.onNodeWithText(label).performClick()
            rule.onNodeWithText("Show tasks").assertDoesNotExist()
        }
        rule.onNodeWithText("Washed").assertDoesNotExist()
        // The default filter shows open tasks beyond one week.
        rule.onNodeWithText("In a fortnight").assertExists()

        chooseFilter("Done")
        rule.onNodeWithText("Washed").assertExists()
        rule.onNodeWithText("Dentist").assertDoesNotExist()

        // Upcoming week keeps the task three days ahead and drops the one fourteen days ahead,
        // which lies past today plus one week.
        chooseFilter("Upcoming week")
        rule.onNodeWithText("Dentist").assertExists()
        rule.onNodeWithText("In a fortnight").assertDoesNotExist()

        // Reopening the chooser shows the current filter selected, and Dismiss closes it without
        // changing the filter.
        filterIcon().performClick()
        rule.onNodeWithText("Upcoming week").assertIsSelected()
        rule.onNodeWithText("Dismiss").performClick()
        rule.onNodeWithText("Show tasks").assertDoesNotExist()
    }

    @Test
    fun swipeToEndDeletesAndUndoRestores() {
        val task = addTask("Water plants", at(LocalDate.now().plusDays(1), 12))
        // swipeRight is the swipe to the end in a left-to-right layout.
        rule.onNodeWithText("Water plants").performTouchInput { swipeRight() }
        rule.onNodeWithText("Task deleted").assertExists()
        rule.onNodeWithText("Water plants").assertDoesNotExist()
        // The row is gone from the database, not only hidden from the list.
        assertEquals(emptyList<Task>(), database.tasks.value)
        rule.onNodeWithText("Undo").performClick()
        rule.onNodeWithText("Water plants").assertExists()
        // Undo brings back an equal task, id included.
        assertEquals(listOf(task), database.tasks.value)
    }

    @Test
    fun swipeToStartMarksDoneAndUndoReopens() {
        val task = addTask("Pay rent", at(LocalDate.now().plusDays(1), 12))
        // An alarm is set first, so that marking the task done can be seen to cancel it.
        Notifications.scheduleNotification(rule.activity, task)
        // Swiping a header must do nothing, so no done message appears.
        rule.onNodeWithText("Tomorrow").performTouchInput { swipeLeft() }
        rule.onNodeWithText("Task done").assertDoesNotExist()
        rule.onNodeWithText("Pay rent").performTouchInput { swipeLeft() }
        rule.onNodeWithText("Task done").assertExists()
        rule.onNodeWithText("Pay rent").assertDoesNotExist()
        assertTrue(database.getTask(task.id)!!.done)
        // No alarm is left once the done swipe has cancelled the reminder.
        assertNull(alarms.peekNextScheduledAlarm())
        rule.onNodeWithText("Undo").performClick()
        rule.onNodeWithText("Pay rent").assertExists()
        assertEquals(false, database.getTask(task.id)!!.done)
    }
}

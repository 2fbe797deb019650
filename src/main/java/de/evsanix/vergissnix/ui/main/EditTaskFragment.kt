/*
 * Builds the Compose screen that creates or edits a task: a title field, a row of date chips, a
 * row of time chips and a save action. EditTaskViewModel holds the state as LiveData (text, time,
 * date, originalTask), which EditTask observes. Every chip and picker writes back through a setter
 * callback, so data runs from the view model into the composables and back through those
 * callbacks. The recommendation chips share the generic RecommendationChip, which marks itself
 * selected by comparing its value with the current selection. ShowDatePicker and ShowTimePicker
 * each keep a local dialog flag and a remembered picker state, and forward a value only on
 * confirm.
 */
package de.evsanix.vergissnix.ui.main

import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel

import de.evsanix.vergissnix.R
import de.evsanix.vergissnix.data.TimeHelper
import de.evsanix.vergissnix.data.toEpochMillis

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit
import java.time.temporal.Temporal

import kotlin.math.min

/**
 * The opt-ins cover the experimental Material3 APIs (TopAppBar, the pickers and their states) and
 * FlowRow, which this class uses.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
class EditTaskFragment {
    /**
     * Entry composable of the screen. taskId arrives as a string and is parsed with toLongOrNull,
     * so null or a non-numeric id such as "abc" skips loadTaskById and the screen shows whatever
     * the view model already holds. createTask changes only the title text.
     */
    @Composable
    fun EditTask(
        viewModel: EditTaskViewModel = viewModel(),
        taskId: String? = null,
        createTask: Boolean = false,
        navigateUp: () -> Unit,
    ) {
        taskId?.toLongOrNull()?.let(viewModel::loadTaskById)
        // The context is read here, in composable scope, because the save click lambda is not
        // composable and cannot read LocalContext itself. DateFormat.is24HourFormat also needs it.
        val context = LocalContext.current

        // observeAsState is called without an initial value, so each of these values is null until
        // its LiveData emits. That is why every use below handles null.
        val text by viewModel.text.observeAsState()
        val time by viewModel.time.observeAsState()
        val date by viewModel.date.observeAsState()
        val originalTask by viewModel.originalTask.observeAsState()

        // The save action is enabled only when the text is not blank and both time and date are
        // set, so a title of only spaces keeps it disabled. Its click saves first and then
        // navigates up.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(if (createTask) stringResource(R.string.add) else stringResource(R.string.edit_task)) },
                    navigationIcon = {
                        IconButton(onClick = navigateUp) {
                            backIcon()
                        }
                    },
                    actions = {
                        IconButton(
                            onClick = {
                                viewModel.saveTask(context)
                                navigateUp()
                            },
                            enabled = text.isNullOrBlank().not() && time != null && date != null,
                        ) {
                            saveIcon()
                        }
                    },
                )
            },
        ) { paddingValues ->
            Column(
                modifier = Modifier.padding(
                    start = 16.dp,
                    top = paddingValues.calculateTopPadding(),
                    end = 16.dp,
                    bottom = paddingValues.calculateBottomPadding(),
                ),
            ) {
                // A null text is shown as an empty string, which makes TitleInput draw the
                // placeholder.
                TitleInput(
                    text = text ?: "",
                    onTextChange = viewModel::setText,
                    placeholder = stringResource(R.string.task_name),
                )

                HorizontalDivider(modifier = Modifier.padding(top = 16.dp))

                SectionHeadline(
                    text = stringResource(R.string.date),
                    icon = painterResource(R.drawable.ic_baseline_calendar_today_24),
                )

                FlowRow {
                    // taskDate comes from the loaded task and is null when no task was loaded. It
                    // is passed together with the current selection to TimeHelper, which supplies
                    // the list of chips.
                    val taskDate = originalTask?.time?.toLocalDate()
                    TimeHelper.getDateRecommendations(taskDate, date).forEach { recommendedDate ->
                        DateRecommendationChip(
                            date = recommendedDate,
                            currentlySelectedDate = date,
                            onSelected = viewModel::setDate,
                        )
                    }
                    // The dialog opens at the original task date, not at the currently selected
                    // date, and falls back to today when there is no original task.
                    ShowDatePicker(
                        initialDate = taskDate ?: LocalDate.now(),
                        onDateChange = viewModel::setDate,
                    )
                }

                HorizontalDivider(modifier = Modifier.padding(top = 16.dp))

                SectionHeadline(
                    text = stringResource(R.string.time),
                    icon = painterResource(R.drawable.ic_baseline_access_time_24),
                )

                FlowRow {
                    // Same split as the date row: the original task's time and the current
                    // selection go to TimeHelper, which supplies the recommended times.
                    val taskTime = originalTask?.time?.toLocalTime()
                    TimeHelper.getTimeRecommendations(taskTime, time).forEach { recommendedTime ->
                        TimeRecommendationChip(
                            time = recommendedTime,
                            currentlySelectedTime = time,
                            onSelected = viewModel::setTime,
                        )
                    }
                    // The system 12/24-hour setting decides the clock mode of the time picker
                    // dialog.
                    val use24hour by rememberUpdatedState(DateFormat.is24HourFormat(context))
                    // The fallback is one hour from now with the minute set to zero, so at 14:37
                    // the picker opens at 15:00. Because plusHours wraps around midnight, at 23:10
                    // it opens at 00:00.
                    ShowTimePicker(
                        initialTime = taskTime ?: LocalTime.now().plusHours(1).withMinute(0),
                        use24hour = use24hour,
                        onTimeChange = viewModel::setTime,
                    )
                }
            }
        }
    }

    /**
     * Generic chip for any Temporal value. The caller decides whether it is selected, and a click
     * hands the chip's own value back through onSelected.
     */
    @Composable
    fun <T : Temporal> RecommendationChip(
        label: String,
        value: T,
        onSelected: (T) -> Unit,
        selected: Boolean,
    ) {
        FilterChip(
            selected = selected,
            onClick = { onSelected(value) },
            label = { Text(label) },
            modifier = Modifier.padding(end = 8.dp),
        )
    }

    /**
     * Compares and returns times at minute precision.
     */
    @Composable
    fun TimeRecommendationChip(
        time: LocalTime,
        currentlySelectedTime: LocalTime?,
        onSelected: (LocalTime) -> Unit,
    ) {
        // Truncating both sides keeps seconds and nanos from breaking equality. A selection of
        // 09:00:30 and a recommendation of 09:00 both become 09:00, so that chip shows as
        // selected. The truncated value is also the one passed on click.
        val timeTruncated = time.truncatedTo(ChronoUnit.MINUTES)
        val currentlySelectedTimeTruncated = currentlySelectedTime?.truncatedTo(ChronoUnit.MINUTES)

        RecommendationChip(
            label = timeTruncated.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)),
            value = timeTruncated,
            onSelected = onSelected,
            selected = currentlySelectedTimeTruncated == timeTruncated,
        )
    }

    /**
     * The label is the day and month followed by a word in parentheses: the today string, the
     * tomorrow string, or the short weekday name in the default locale. today defaults to the
     * current date and is compared with equals, so only an exact date match gets the special
     * words.
     */
    @Composable
    fun DateRecommendationChip(
        date: LocalDate,
        currentlySelectedDate: LocalDate?,
        onSelected: (LocalDate) -> Unit,
        today: LocalDate = LocalDate.now(),
    ) {
        val context = LocalContext.current
        RecommendationChip(
            label = date.format(DateTimeFormatter.ofPattern("dd.MM.")) + " (" +
                when (date) {
                    today -> ContextCompat.getString(context, R.string.today)
                    today.plusDays(1) -> ContextCompat.getString(context, R.string.tomorrow)
                    else -> date.format(DateTimeFormatter.ofPattern("E"))
                } + ")",
            value = date,
            onSelected = onSelected,
            selected = currentlySelectedDate == date,
        )
    }

    /**
     * Row with a primary-tinted icon and a title. The icon's content description repeats the
     * headline text.
     */
    @Composable
    fun SectionHeadline(
        text: String,
        icon: Painter,
    ) {
        Row(
            modifier = Modifier.padding(
                top = 20.dp,
                bottom = 8.dp,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = icon,
                contentDescription = text,
                modifier = Modifier.padding(end = 8.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }

    /**
     * BasicTextField has no placeholder slot. When the text is empty, a Text with the same style
     * is stacked in the same Box, so the placeholder sits where typed text would start.
     */
    @Composable
    fun TitleInput(
        text: String,
        onTextChange: (String) -> Unit,
        placeholder: String,
    ) {
        // The theme style is copied with the onBackground color, so typed text and the placeholder
        // share one explicit color.
        val style = MaterialTheme.typography.titleLarge.copy(
            color = MaterialTheme.colorScheme.onBackground,
        )
        Box(modifier = Modifier.padding(top = 8.dp)) {
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = style,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Send,
                ),
            )
            if (text.isEmpty()) {
                Text(
                    text = placeholder,
                    style = style,
                )
            }
        }
    }

    /**
     * Chip that opens a time picker dialog and reports the chosen time only on confirm.
     */
    @Composable
    fun ShowTimePicker(
        initialTime: LocalTime,
        use24hour: Boolean,
        onTimeChange: (LocalTime) -> Unit = {},
    ) {
        // Both the dialog flag and the picker state are remembered. initialTime and use24hour are
        // therefore read only when the state is first created, and a time changed and then
        // cancelled stays in the state for the next opening.
        var showDialog by remember { mutableStateOf(false) }

        val state = rememberTimePickerState(
            initialHour = initialTime.hour,
            initialMinute = initialTime.minute,
            is24Hour = use24hour,
        )

        if (showDialog) {
            TimePickerDialog(
                state = state,
                onCancel = { showDialog = false },
                onConfirm = {
                    onTimeChange(LocalTime.of(state.hour, state.minute))
                    showDialog = false
                },
            )
        }

        // This chip is never shown as selected; it works as a button that opens the dialog.
        FilterChip(
            selected = false,
            onClick = { showDialog = true },
            label = { timeChipLabel() },
            modifier = Modifier.padding(end = 8.dp),
        )
    }

    @Composable
    fun TimePickerDialog(
        state: TimePickerState,
        onCancel: () -> Unit = {},
        onConfirm: () -> Unit = {},
    ) {
        // Turning off the platform default width lets the Surface below set its own width of 328
        // dp.
        Dialog(
            onDismissRequest = onCancel,
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            Surface(
                modifier =
                    Modifier
                        .width(328.dp)
                        .background(
                            MaterialTheme.colorScheme.surface,
                            MaterialTheme.shapes.extraLarge,
                        ),
                shape = MaterialTheme.shapes.extraLarge,
                tonalElevation = 6.dp,
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.chooseTime),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(bottom = 20.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    TimePicker(state = state)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The weighted spacer takes up the free width, which pushes both buttons
                        // to the end of the row.
                        Spacer(Modifier.weight(1f))
                        TextButton(onClick = onCancel) { timeCancelText() }
                        TextButton(onClick = onConfirm) { timeConfirmText() }
                    }
                }
            }
        }
    }

    /**
     * Chip that opens a date picker dialog. It accepts only today or later and reports the date
     * only on confirm.
     */
    @Composable
    fun ShowDatePicker(
        initialDate: LocalDate,
        today: LocalDate = LocalDate.now(),
        onDateChange: (LocalDate) -> Unit = {},
    ) {
        var showDialog by remember { mutableStateOf(false) }
        // The year range runs from the earlier of this year and the initial date's year to next
        // year. If this year is Y and the task is dated in Y-2, the range is Y-2..Y+1, so the old
        // date can still be shown.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = initialDate.toEpochMillis(),
            yearRange = min(today.year, initialDate.year)..(today.year + 1),
            // Dates before today cannot be picked
            selectableDates = object : SelectableDates {
                // Each calendar cell's UTC millis are converted with TimeHelper. isBefore excludes
                // only earlier days, so today stays selectable.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    !TimeHelper.localDateOfEpochMillis(utcTimeMillis).isBefore(today)
            },
        )

        if (showDialog) {
            DatePickerDialog(
                onDismissRequest = { showDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            if (state.selectedDateMillis != null) {
                                // Reached only when a date is selected; confirming with no
                                // selection just closes the dialog.
                                onDateChange(
                                    TimeHelper.localDateOfEpochMillis(
                                        state.selectedDateMillis!!,
                                    ),
                                )
                            }
                            showDialog = false
                        },
                    ) { dateConfirmText() }
                },
                dismissButton = {
                    TextButton(onClick = { showDialog = false }) { dateCancelText() }
                },
            ) {
                DatePicker(state = state)
            }
        }

        // Like the time chip, this one is never selected and only opens the dialog.
        FilterChip(
            selected = false,
            onClick = { showDialog = true },
            label = { dateChipLabel() },
            modifier = Modifier.padding(end = 8.dp),
        )
    }
}

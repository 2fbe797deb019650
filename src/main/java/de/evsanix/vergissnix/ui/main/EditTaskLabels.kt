/*
 * Small composables for the task editor's icons and labels. Each one reads its text from string
 * resources, and the confirm and cancel texts come from the platform's own ok and cancel strings.
 */
package de.evsanix.vergissnix.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.evsanix.vergissnix.R

/**
 * The string is the icon's content description, by which the tests find the back and save buttons.
 */
@Composable
fun backIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))

@Composable
fun saveIcon() = Icon(Icons.Filled.Save, stringResource(R.string.save))

@Composable
fun dateChipLabel() = Text(stringResource(R.string.pick_date))

@Composable
fun timeChipLabel() = Text(stringResource(R.string.pick_time))

@Composable
fun dateConfirmText() = Text(stringResource(android.R.string.ok))

@Composable
fun dateCancelText() = Text(stringResource(android.R.string.cancel))

@Composable
fun timeConfirmText() = Text(stringResource(android.R.string.ok))

@Composable
fun timeCancelText() = Text(stringResource(android.R.string.cancel))

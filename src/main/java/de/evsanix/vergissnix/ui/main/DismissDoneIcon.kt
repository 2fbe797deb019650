/*
 * Draws the background behind a swipeable task row: a full-size box tinted with the primary color
 * when the swipe targets end-to-start and light gray otherwise, holding a done icon. The color and
 * the icon scale animate whenever the swipe state's target value changes.
 */
package de.evsanix.vergissnix.ui.main

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.evsanix.vergissnix.R

@Composable
fun RowScope.DismissDoneIcon(dismissState: SwipeToDismissBoxState) {
    val color = animateColorAsState(
        when (dismissState.targetValue) {
            SwipeToDismissBoxValue.EndToStart -> MaterialTheme.colorScheme.primary
            else -> Color.LightGray
        }
    )
    // The icon shrinks to 75 percent while the row is headed back to rest and grows to full size
    // toward either dismiss direction.
    val scale = animateFloatAsState(
        when (dismissState.targetValue) {
            SwipeToDismissBoxValue.Settled -> .75f
            else -> 1f
        }
    ).value
    // CenterEnd places the icon on the end side, and the padding keeps it 20 dp in from that edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color.value)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Icon(
            imageVector = Icons.Default.Done,
            contentDescription = stringResource(R.string.done),
            modifier = Modifier.scale(scale)
        )
    }
}

/*
 * Draws one row of a lazy app list: the entry at the given index gets a checkbox showing whether
 * its package name is in the shared blocked set, then its icon or a placeholder box, then its
 * label. Clicking anywhere on the row calls toggleBlock with that status, the entry and the shared
 * state.
 */
package dev.lorririx

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class AppItemContent(
    private val items: List<AppEntry>,
    private val blocked: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val entry = items[index]
        val isBlocked = blocked.value.contains(entry.packageName)
        // Keyed on isBlocked and entry, so the lambda is rebuilt whenever either changes and does
        // not keep passing an old status.
        val onClick = remember(isBlocked, entry) {
            { toggleBlock(isBlocked, entry, blocked) }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null onCheckedChange makes the checkbox display-only, so the row's clickable
            // handles every tap.
            Checkbox(checked = isBlocked, onCheckedChange = null)
            Spacer(Modifier.width(8.dp))
            if (entry.icon != null) {
                Image(bitmap = entry.icon, contentDescription = null, modifier = Modifier.size(28.dp))
            } else {
                // This box uses the same 28 dp size as the icon, so labels stay aligned when an
                // app has no icon.
                Box(
                    Modifier
                        .size(28.dp)
                        .background(track, RoundedCornerShape(6.dp))
                )
            }
            Spacer(Modifier.width(10.dp))
            Text(text = entry.label, fontSize = 14.sp, maxLines = 1)
        }
    }
}

/*
 * Lists the apps lazily from the caller's state, fills that state once on first composition, and
 * flips one package in or out of the blocked set.
 */
package dev.lorririx

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext

/** The installed apps, each with a checkbox that blocks or unblocks it. */
@Composable
fun AppScreen(apps: MutableState<List<AppEntry>>, blocked: MutableState<Set<String>>) {
    val context = LocalContext.current
    // Keyed on Unit, so loading runs once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { apps.value = loadAppsCoroutine(context) }
    val items = apps.value
    LazyColumn {
        items(
            items.size,
            key = ItemKeyLambda({ it.packageName }, items),
            contentType = ItemContentTypeLambda(DefaultContentType, items),
        ) { index -> AppItemContent(items, blocked)(this, index) }
    }
}

/**
 * True removes the package and false adds it, e.g. {com.a} with true gives {}.
 */
fun toggleBlock(isBlocked: Boolean, entry: AppEntry, blocked: MutableState<Set<String>>) {
    blocked.value = if (isBlocked) blocked.value - entry.packageName else blocked.value + entry.packageName
}

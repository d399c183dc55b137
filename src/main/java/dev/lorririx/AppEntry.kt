/*
 * Asks the package manager, on the IO dispatcher, for every activity that answers the launcher
 * intent and turns each package into an AppEntry holding its label and icon bitmap.
 */
package dev.lorririx

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppEntry(val packageName: String, val label: String, val icon: ImageBitmap?)

/**
 * The installed apps that have a launcher entry, sorted by label. An icon that can't be drawn is
 * left null.
 */
suspend fun loadApps(context: Context): List<AppEntry> = withContext(Dispatchers.IO) {
    val pm = context.packageManager
    pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        .distinctBy { it.activityInfo.packageName }
        .map {
            AppEntry(
                it.activityInfo.packageName,
                it.loadLabel(pm).toString(),
                runCatching { it.loadIcon(pm).toBitmap().asImageBitmap() }.getOrNull()
            )
        }
        .sortedBy { it.label.lowercase() }
}

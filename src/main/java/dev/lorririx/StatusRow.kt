/*
 * Provides the status panel's row layout and colours, plus small helpers that format times, turn a
 * package into its label, and open the accessibility and battery-exemption settings screens.
 */
package dev.lorririx

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat

val TextPrimary = Color(0xFF1B1B1F)
val Muted = Color(0xFF6B6B76)
val track = Color(0xFFD5D5DE)
val Healthy = Color(0xFF2E7D32)
val Unhealthy = Color(0xFFC62828)

/** One line of the status panel: its value is green while healthy, red otherwise. */
@Composable
fun StatusRow(label: String, value: String, healthy: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, Modifier.weight(1f), color = TextPrimary, fontSize = 13.sp)
        Text(value, color = if (healthy) Healthy else Unhealthy, fontSize = 13.sp)
    }
}

/**
 * Minutes are not wrapped: 125000 gives "02:05" and 3725000 gives "62:05".
 */
fun formatMmSs(ms: Long): String = "%02d:%02d".format(ms / 60_000, ms / 1000 % 60)

/**
 * Formats a wall-clock millisecond time in the device's short time style.
 */
fun clockTime(ms: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(ms)

/**
 * Falls back to the package name itself when no loaded app matches, e.g. "com.gone".
 */
fun appLabel(pkg: String, apps: List<AppEntry>): String = apps.firstOrNull { it.packageName == pkg }?.label ?: pkg

fun openAccessibility(context: Context) = context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))

/**
 * The package: URI names this app as the one asking to leave battery optimization.
 */
fun openBatteryExemption(context: Context) = context.startActivity(
    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.packageName))
)

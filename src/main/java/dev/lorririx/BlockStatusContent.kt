/*
 * Renders a block-status panel inside a column from state holders that the caller owns and
 * updates. Each row turns one or two holders into a text value and a flag passed to StatusRow.
 * Reading `.value` during composition makes the panel recompose whenever any holder changes. Below
 * the rows it shows the last detected package with its time and any overlay error. It then picks
 * action buttons based on whether the accessibility service is connected and whether battery use
 * is unrestricted.
 */
package dev.lorririx

import android.content.Context
import android.os.SystemClock
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The live block-status panel, with one-tap fixes for a disconnected
 * accessibility service or a battery-restricted app.
 */
@Composable
fun ColumnScope.BlockStatusContent(
    context: Context,
    running: MutableState<Boolean>,
    remaining: MutableLongState,
    diagAlive: MutableState<Boolean>,
    diagService: MutableState<Boolean>,
    diagShield: MutableState<Boolean>,
    webRunning: MutableState<Boolean>,
    web: MutableState<Boolean>,
    batteryFree: MutableState<Boolean>,
    diagPkg: MutableState<String>,
    apps: State<List<AppEntry>>,
    diagAt: MutableLongState,
    diagError: MutableState<String>,
) {
    Column(Modifier.padding(18.dp)) {
        Text("Block status", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // The countdown from formatMmSs is appended only while a session runs, so remaining is
        // ignored when running is false.
        StatusRow(
            "Session",
            if (running.value) "Running · " + formatMmSs(remaining.longValue) else "Off",
            running.value,
        )
        // The flag is true whenever no session runs, so an idle timer service is not flagged; only
        // running with diagAlive false gives false and the restarting text.
        StatusRow(
            "Timer service",
            when {
                !running.value -> "Idle"
                diagAlive.value -> "Running"
                else -> "Killed — restarting"
            },
            !running.value || diagAlive.value,
        )
        StatusRow(
            "Accessibility service",
            if (diagService.value) "Connected" else "Off",
            diagService.value,
        )
        // The when order matters: an on-screen shield wins over Ready. The flag follows diagShield
        // alone, so a Ready shield still passes false.
        StatusRow(
            "Shield",
            when {
                diagShield.value -> "On screen"
                diagService.value -> "Ready"
                else -> "Off"
            },
            diagShield.value,
        )
        // The web holder separates a filter that is enabled but not running from one that is off;
        // both cases pass a false flag.
        StatusRow(
            "Website filter",
            when {
                webRunning.value -> "Running"
                web.value -> "Not running"
                else -> "Off"
            },
            webRunning.value,
        )
        StatusRow(
            "Battery",
            if (batteryFree.value) "Unrestricted" else "Restricted — may be killed",
            batteryFree.value,
        )
        Spacer(Modifier.height(6.dp))
        // A blank diagPkg, whether empty or whitespace only, selects the placeholder. Otherwise
        // appLabel resolves the package against the current apps list, and clockTime formats
        // diagAt.
        Text(
            text = if (diagPkg.value.isBlank()) {
                "No app detected yet — open an app during a session."
            } else {
                "Last app: ${appLabel(diagPkg.value, apps.value)} · ${clockTime(diagAt.longValue)}"
            },
            color = Muted,
            fontSize = 12.sp,
        )
        // Shows the last overlay error, if any.
        if (diagError.value.isNotBlank()) {
            Text(
                text = "Overlay error: ${diagError.value}",
                color = Muted,
                fontSize = 11.sp,
            )
        }
        // Only diagService chooses the branch. When disconnected, it shows guidance and a
        // full-width settings button; when connected, it shows the test and settings buttons plus
        // the battery prompt if needed.
        if (!diagService.value) {
            Spacer(Modifier.height(10.dp))
            Text(
                "Android shows the service as on but it is not connected. " +
                    "Turn it off and on, then allow auto-start for LorriRix.",
                color = Muted,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(10.dp))
            Button(
                onClick = { openAccessibility(context) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                Text("Open accessibility settings")
            }
        } else {
            Row {
                // Sets a test deadline 4000 ms ahead on the elapsedRealtime clock, which keeps
                // counting through sleep and ignores wall-clock changes; a tap at 100000 ms stores
                // 104000 ms.
                TextButton(onClick = { FocusState.setTestUntil(SystemClock.elapsedRealtime() + 4000L) }) {
                    Text("Test shield")
                }
                TextButton(onClick = { openAccessibility(context) }) {
                    Text("Open accessibility", color = Muted)
                }
            }
            // The battery button appears only while the service is connected; if the service is
            // disconnected and battery is restricted, only the Battery row reports it.
            if (!batteryFree.value) {
                Spacer(Modifier.height(4.dp))
                Button(
                    onClick = { openBatteryExemption(context) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Allow background run")
                }
                Text(
                    "Realme, Oppo and Vivo kill background apps by default. " +
                        "Without this the shield can drop mid-session.",
                    color = Muted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

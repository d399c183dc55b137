/*
 * Builds one screen with the status panel above the app list, handing both the activity's own
 * state and FocusState's shared state to them, and refreshes the battery-exemption flag each time
 * the activity resumes.
 */
package dev.lorririx

import android.os.Bundle
import android.os.PowerManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf

class MainActivity : ComponentActivity() {
    private val batteryFree = mutableStateOf(false)
    /**
     * Held in the activity and read by the tests through onActivity; AppScreen fills the list, and
     * the block set starts empty.
     */
    val apps = mutableStateOf(emptyList<AppEntry>())
    val blocked = mutableStateOf(emptySet<String>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This program runs no session, timer service or website filter: their states stay off.
        val off = mutableStateOf(false)
        val remaining = mutableLongStateOf(0L)
        setContent {
            Column {
                BlockStatusContent(
                    this@MainActivity, off, remaining, off, FocusState.service, FocusState.shield, off, off,
                    batteryFree, FocusState.pkg, apps, FocusState.at, FocusState.error,
                )
                AppScreen(apps, blocked)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so returning from the exemption settings screen updates the
        // panel.
        batteryFree.value = (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)
    }
}

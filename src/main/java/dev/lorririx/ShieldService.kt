/*
 * Reports each foreground window change to FocusState and, while connected, lets a new test
 * deadline reach refresh at once. refresh shows a screen-covering accessibility overlay while the
 * deadline lies ahead, removes it afterwards and reschedules itself for the deadline.
 * Disconnecting clears the shared state.
 */
package dev.lorririx

import android.accessibilityservice.AccessibilityService
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView

/** Reports the foreground app to FocusState, and shows the shield until FocusState's test deadline. */
class ShieldService : AccessibilityService() {
    private val handler = Handler(Looper.getMainLooper())
    private val refresh = Runnable { refresh() }
    private var shield: View? = null

    override fun onServiceConnected() {
        FocusState.service.value = true
        FocusState.onTest = ::refresh
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        // A null package returns before pkg or at change; at is wall-clock time, unlike the test
        // deadline.
        FocusState.pkg.value = event.packageName?.toString() ?: return
        FocusState.at.longValue = System.currentTimeMillis()
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        disconnect()
        super.onDestroy()
    }

    private fun disconnect() {
        FocusState.service.value = false
        // onTest is cleared first so setTestUntil(0L) does not call refresh; the explicit refresh
        // then finds the deadline passed and removes the view.
        FocusState.onTest = null
        FocusState.setTestUntil(0L)
        refresh()
    }

    private fun refresh() {
        // Keeps at most one pending refresh: a deadline 3000 ms ahead adds the view and posts a
        // recheck in 3000 ms, which then removes it.
        handler.removeCallbacks(refresh)
        val left = FocusState.testUntil - SystemClock.elapsedRealtime()
        val windows = getSystemService(WINDOW_SERVICE) as WindowManager
        if (left <= 0) {
            shield?.let { windows.removeView(it) }
            shield = null
        } else if (shield == null) {
            val view = TextView(this).apply {
                text = getString(R.string.app_name)
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundColor(getColor(R.color.ic_bg))
            }
            try {
                windows.addView(view, WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY))
                shield = view
            } catch (e: Exception) {
                FocusState.error.value = e.message ?: e.toString()
            }
        }
        FocusState.shield.value = shield != null
        if (shield != null) handler.postDelayed(refresh, left)
    }
}

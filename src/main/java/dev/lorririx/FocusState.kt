/*
 * Holds the service's reports as Compose state so the status panel redraws when they change. It
 * also keeps a test deadline that reaches the service through a callback the service registers
 * while connected.
 */
package dev.lorririx

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf

/** What the accessibility service reports, as state for the status panel. */
object FocusState {
    val service = mutableStateOf(false)
    val shield = mutableStateOf(false)
    val pkg = mutableStateOf("")
    val at = mutableLongStateOf(0L)
    val error = mutableStateOf("")
    /** The test shield's deadline on SystemClock.elapsedRealtime(). */
    var testUntil = 0L
        private set
    /** The connected service's way to hear of a new deadline. */
    var onTest: (() -> Unit)? = null

    /**
     * With no service connected, only the deadline is stored.
     */
    fun setTestUntil(deadline: Long) {
        testUntil = deadline
        onTest?.invoke()
    }
}

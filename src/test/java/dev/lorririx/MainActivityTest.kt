/*
 * Robolectric tests that launch MainActivity against a fake package manager holding two launcher
 * apps, and drive the Compose UI by visible text. They check sorting and block toggling, that the
 * status panel follows FocusState and its buttons start the right settings intents, and that the
 * service's reports and test overlay reach the panel, including a refused overlay. FocusState is a
 * process-wide object, so its fields are reset before each test.
 */
package dev.lorririx

import android.content.Intent
import android.content.pm.*
import android.os.PowerManager
import android.provider.Settings
import android.view.*
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun reset() {
        FocusState.service.value = false
        FocusState.pkg.value = ""
        FocusState.error.value = ""
        // Registered with Beta first, so an Alpha-first list shows that the loader sorted them.
        for ((pkg, label) in listOf("com.b" to "Beta", "com.a" to "Alpha")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    nonLocalizedLabel = label
                    activityInfo = ActivityInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo() }
                },
            )
        }
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Apps load on the IO dispatcher, so the list appears only after the first composition;
        // waiting for Alpha avoids racing it.
        rule.waitUntil { rule.onAllNodesWithText("Alpha").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun shows(text: String) = rule.onNodeWithText(text, substring = true).assertExists()

    private fun click(text: String): Intent? {
        rule.onNodeWithText(text).performClick()
        // Returns the activity the click started, or null if none.
        return shadowOf(app).nextStartedActivity
    }

    private fun connect() = Robolectric.setupService(ShieldService::class.java).also {
        // onServiceConnected is protected, so it is invoked reflectively to mark the service
        // connected and register onTest.
        ShieldService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(it)
    }

    /** Starts the app and prints what its screen shows: `mvn -q test -Dtest=MainActivityTest#start`. */
    @Test fun start() {
        launch()
        // An empty substring matches every text node, so this prints all text on screen.
        rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .forEach { println(it.config[SemanticsProperties.Text].joinToString()) }
        shows("Block status")
    }

    @Test fun listsAppsByLabelAndTogglesBlock() {
        launch()
        click("Alpha")
        scenario.onActivity {
            assertEquals(listOf("Alpha", "Beta"), it.apps.value.take(2).map { e -> e.label })
            assertEquals(setOf("com.a"), it.blocked.value)
        }
        click("Alpha")
        scenario.onActivity { assertEquals(setOf<String>(), it.blocked.value) }
    }

    @Test fun panelFollowsStateAndButtonsOpenSettings() {
        launch()
        shows("No app detected yet")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, click("Open accessibility settings")?.action)
        FocusState.service.value = true
        FocusState.pkg.value = "com.gone"
        shows("Connected")
        shows("Last app: com.gone · ")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, click("Open accessibility")?.action)
        // Checks the data URI that openBatteryExemption builds from this app's package name.
        assertEquals("package:dev.lorririx", click("Allow background run")?.dataString)
        shows("Restricted")
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Passing through STARTED back to RESUMED reruns onResume, which rereads the exemption.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        shows("Unrestricted")
        rule.onNodeWithText("Allow background run").assertDoesNotExist()
    }

    @Test fun serviceReportsForegroundAppAndShowsTestShield() {
        val service = connect()
        launch()
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = "com.b" })
        shows("Last app: Beta · ")
        click("Test shield")
        shows("On screen")
        // Runs the delayed refresh posted for the deadline, which has passed by then, so the
        // overlay is removed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        shows("Ready")
        service.onDestroy()
        // onDestroy disconnects, which sets service back to false.
        rule.onNodeWithText("Connected").assertDoesNotExist()
    }

    @Test @Config(shadows = [RefusingWindowManager::class])
    fun overlayErrorIsShown() {
        connect()
        launch()
        click("Test shield")
        shows("Overlay error: no token")
    }
}

/**
 * Shadows the window manager so that adding a TextView, the shield's view, throws
 * BadTokenException; ShieldService records its message as the error.
 */
@Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
class RefusingWindowManager : ShadowWindowManagerImpl() {
    @Implementation override fun addView(view: View, params: ViewGroup.LayoutParams) =
        if (view is TextView) throw WindowManager.BadTokenException("no token") else super.addView(view, params)
}

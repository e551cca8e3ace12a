/*
 * Helpers shared by the tests. startBackend gives the server, and launchMain starts MainActivity
 * and records it in started. finishApp, run after each test, destroys those activities before
 * stopping the server. idleUntil is how tests wait for network replies.
 */
package com.teldato.livebets

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until the condition holds (Volley answers arrive from its own threads). */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
    // The deadline uses the wall clock, since replies come from real threads that the paused
    // looper's clock does not drive.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked before the deadline, so it runs at least once, and a success
        // found just after the deadline still returns true.
        if (condition()) return true
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** The texts of the visible text views under the view, in layout order. */
fun texts(view: View): List<String> = when {
    // An invisible or gone view hides its whole subtree.
    view.visibility != View.VISIBLE -> emptyList()
    // EditText and Button are TextViews too, so typed text and button labels are included.
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A backend stand-in on this machine's port 443, for one test. */
fun startBackend(): Backend = Backend().start()

private val started = mutableListOf<ActivityController<MainActivity>>()

/** Starts MainActivity as the host does. */
fun launchMain(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }

/** Ends a test: its activities are destroyed (so none polls or listens on into the next test), then the stand-in stops. */
fun finishApp(backend: Backend) {
    started.forEach { runCatching { it.pause().stop().destroy() } }
    started.clear()
    backend.stop()
}

package com.teldato.livebets

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the host's part only. Starts the backend stand-in with the sample input,
 * creates the app and its main activity, lets the main looper run until the first screen has loaded,
 * prints the texts on the screen and writes a screenshot of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class StartApp {
    /**
     * Native graphics mode makes draw() paint real pixels into the bitmap, and the fixed 400 by
     * 900 dp screen keeps every screenshot the same size.
     */
    @Test
    fun start() {
        val backend = startBackend()
        backend.load(javaClass.getResource("/start/seed.json")!!.readText())
        val activity = launchMain().get()
        val root = activity.window.decorView
        // The result is ignored: if the feed has not loaded after ten seconds, the run goes on and
        // reports whatever is on screen.
        idleUntil { backend.requestCount(Backend.FEED) > 0 && activity.findViewById<View>(R.id.progressBar)?.visibility != View.VISIBLE }
        // A condition that never holds makes this a fixed 1.5-second run of the main looper,
        // letting late replies and layout settle.
        idleUntil(1500) { false }
        println("Screen texts:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/screen.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
        backend.stop()
    }
}

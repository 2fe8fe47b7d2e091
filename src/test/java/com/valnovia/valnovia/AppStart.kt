/*
 * Runs the whole app in Robolectric, starting from the launcher intent. Each pass builds the
 * activity named by the current intent and then polls the main looper. The next started intent
 * that has a component becomes the next screen, and a screen that starts nothing for 100 polls
 * ends the run. Each screen that is left behind, and the final one, is printed as its visible
 * texts, and the final screen's decor view is drawn to a PNG. The back end is stopped only after
 * that drawing finishes.
 */
package com.valnovia.valnovia

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start program (README): the stub back end, then the app from the launcher activity its
 * manifest declares, opening each screen the app starts until nothing new happens for ten
 * seconds. Prints every screen with its texts; saves the last one as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val backend = startHost()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var quiet = 0
        var activity: Activity? = null
        // A break with a new intent leaves quiet below 100, so the outer loop builds that intent's
        // screen. Only 100 idle polls in a row end both loops.
        while (quiet < 100) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            // The count restarts for each new screen, so every screen gets its full ten quiet
            // seconds.
            quiet = 0
            while (quiet < 100) {
                // Each poll drains the main looper and then sleeps 100 ms, so background threads
                // and network replies can post work. 100 such polls make the ten seconds.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
                val next = shadowOf(app).nextStartedActivity
                // Starts without a component, such as view intents with only a URL, are taken off
                // the queue but not followed, and they still count as quiet polls.
                if (next?.component != null) {
                    println("== " + activity.javaClass.simpleName + ": " + texts(activity.window.decorView).joinToString(" | "))
                    intent = next
                    break
                }
                quiet++
            }
        }
        val root = activity!!.window.decorView
        println("== " + activity.javaClass.simpleName + " (settled): " + texts(root).joinToString(" | "))
        // The bitmap uses the decor view's laid-out size, and createBitmap throws if either side
        // is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the test process's working directory, so the target
        // folder must already exist there.
        FileOutputStream("target/last-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        backend.stop()
    }

    /**
     * Walks the view tree depth first and keeps non-blank TextView texts, buttons and edit fields
     * included. It drops any view that is not VISIBLE together with everything under it.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

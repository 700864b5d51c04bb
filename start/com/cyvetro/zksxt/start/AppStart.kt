package com.cyvetro.zksxt.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.cyvetro.zksxt.ui.activity.guide.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.ApiServer
import java.io.File
import java.time.Duration

/**
 * The start command (see README): starts the API stand-in, launches the launcher activity under
 * Robolectric and lets the app's own flow run, printing each screen it reaches and saving a PNG of
 * it to target/screens. It stops when a dialog waits for the user or nothing new shows for 20 s.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val dir = File("target/screens").apply { mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        val server = ApiServer()
        server.start()
        try {
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            show(activity.javaClass.simpleName, activity.window.decorView)
            var quiet = 0
            // 200 rounds of 100 ms of looper time make the 20 s limit; reaching a new screen
            // resets the count.
            while (quiet < 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // Gives real threads, such as the server's, wall-clock time to answer.
                Thread.sleep(20)
                quiet++
                val dialog: Dialog? = ShadowDialog.getLatestDialog()
                // The latest dialog may already be dismissed, so only one still showing ends the
                // run.
                if (dialog != null && dialog.isShowing) {
                    show("dialog of " + activity.javaClass.simpleName, dialog.window!!.decorView)
                    return
                }
                val next = shadowOf(activity).nextStartedActivity ?: continue
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(type, next).setup().get()
                show(activity.javaClass.simpleName, activity.window.decorView)
                quiet = 0
            }
        } finally {
            // Frees the port even when a screen throws.
            server.stop()
        }
    }

    private fun show(name: String, view: View) {
        // Before layout a view can be 0 wide, and createBitmap rejects a zero size.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The third shot named "dialog of X" becomes "03-dialog_of_X.png".
        val file = File(dir, "%02d-%s.png".format(++shots, name.replace(' ', '_')))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $name -> $file")
    }
}

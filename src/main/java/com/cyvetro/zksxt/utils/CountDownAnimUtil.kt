/*
 * Overlays a full-screen bold white label on the decor view of the resumed activity and counts
 * FROM down to 1, one number per STEP_MS, each number scaling from twice its size to normal while
 * fading out. clickAnimal adds the label and calls show, which re-posts itself on the main-looper
 * handler with number − 1; at 0 it calls stop, which drops pending posts and removes the label.
 * The handler and the label are the state these steps share.
 */
package com.cyvetro.zksxt.utils

import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.TextView
import com.cyvetro.zksxt.base.BaseApplication

/**
 * A 3, 2, 1 countdown over the screen in the foreground: each number shrinks and fades out in one
 * second.
 */
object CountDownAnimUtil {

    private const val FROM = 3
    private const val STEP_MS = 1000L

    private val handler = Handler(Looper.getMainLooper())
    private var label: TextView? = null

    /** Plays the countdown from the start, over the activity in the foreground (if any). */
    fun clickAnimal() {
        val activity = BaseApplication.resumedActivity ?: return
        // Ends a run still in progress first, so its pending steps and its label don't linger
        // beside the new one.
        stop()
        val decor = activity.window.decorView as ViewGroup
        val view = TextView(activity).apply {
            gravity = Gravity.CENTER
            textSize = 96f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.WHITE)
            setShadowLayer(12f, 0f, 0f, Color.BLACK)
        }
        decor.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        label = view
        show(view, FROM)
    }

    private fun show(view: TextView, number: Int) {
        if (number == 0) {
            stop()
            return
        }
        view.text = number.toString()
        view.startAnimation(AnimationSet(true).apply {
            addAnimation(ScaleAnimation(
                2f, 1f, 2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ))
            addAnimation(AlphaAnimation(1f, 0f))
            duration = STEP_MS
        })
        // With FROM 3: 3 shows at 0 ms, 2 at 1000, 1 at 2000, and at 3000 show(0) stops.
        handler.postDelayed({ show(view, number - 1) }, STEP_MS)
    }

    private fun stop() {
        handler.removeCallbacksAndMessages(null)
        label?.let {
            it.clearAnimation()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        label = null
    }
}

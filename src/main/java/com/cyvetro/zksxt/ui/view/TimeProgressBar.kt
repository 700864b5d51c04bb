package com.cyvetro.zksxt.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar

/**
 * A (horizontal) ProgressBar that can run its progress from one value to another over a time.
 */
class TimeProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

    private var animator: ValueAnimator? = null

    /** Moves progress evenly from [start] to [end] in [durationMs] milliseconds. */
    fun setProgressInTime(start: Int, end: Int, durationMs: Long) {
        animator?.cancel()
        isIndeterminate = false
        progress = start
        val a = ValueAnimator.ofInt(start, end)
        a.setDuration(durationMs)
        a.interpolator = LinearInterpolator()
        a.addUpdateListener { progress = it.animatedValue as Int }
        animator = a
        a.start()
    }

    override fun onDetachedFromWindow() {
        // The running animation would otherwise keep this view alive after its screen is gone.
        animator?.cancel()
        animator = null
        super.onDetachedFromWindow()
    }
}

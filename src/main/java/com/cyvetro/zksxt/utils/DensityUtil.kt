package com.cyvetro.zksxt.utils

import android.app.Activity
import android.content.Context
import android.os.Build

/**
 * Sizes of the screen and the window.
 */
object DensityUtil {

    /** [dpValue] dp in pixels, rounded. */
    fun dip2px(context: Context, dpValue: Int): Int {
        // Adding 0.5 before truncating rounds a positive value: 3 dp at density 2.75 is 8.25 +
        // 0.5, so 8 px.
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Whether [context] is an activity in a window that doesn't reach under the status bar: one in
     * multi-window or picture-in-picture mode.
     */
    fun isSmallWindow(context: Context): Boolean {
        // Both modes exist from API 24 (N); earlier devices and contexts that aren't activities
        // count as full screen.
        if (context !is Activity || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        return context.isInMultiWindowMode || context.isInPictureInPictureMode
    }
}

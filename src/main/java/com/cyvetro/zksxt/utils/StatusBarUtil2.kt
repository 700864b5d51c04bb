package com.cyvetro.zksxt.utils

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat

/**
 * Full-screen pages: `StatusBarUtil2.with(activity).init()` lays the page out under transparent
 * status and navigation bars.
 */
class StatusBarUtil2 private constructor(private val activity: Activity) {

    fun init() {
        val window = activity.window
        // Content draws behind the bars, so the page itself has to keep clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    companion object {
        /**
         * Lets Java call StatusBarUtil2.with(activity) as a static method.
         */
        @JvmStatic
        fun with(activity: Activity): StatusBarUtil2 = StatusBarUtil2(activity)
    }
}

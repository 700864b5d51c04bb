package com.cyvetro.zksxt.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The status bar of the app's screens: transparent, with the page's title bar drawn under it.
 */
object StatusBarUtils {

    /** Light (white) status bar icons and text, which stand out on the app's dark title bars. */
    fun setWindowStatusBarTitleColor(activity: Activity) {
        val window = activity.window
        // false asks for light icons; true would give dark ones for light backgrounds.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
    }

    /** A transparent status bar, the page laid out under it. */
    fun setWindowStatusTransparent(activity: Activity) {
        val window = activity.window
        // The page draws behind the bar; its title bar needs the height of [getStatusBarHeight] as
        // padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
    }

    /** The height of the status bar in pixels; 0 when the system names none. */
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's own dimension by name; the id is 0 when the system has none.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}

/*
 * Passes debug lines to Android's Log under the caller's tag.
 */
package com.cyvetro.zksxt.utils

import android.util.Log

/**
 * The app's log.
 */
object Logger {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

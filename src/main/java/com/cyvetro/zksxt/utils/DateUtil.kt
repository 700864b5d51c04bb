package com.cyvetro.zksxt.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as text.
 */
object DateUtil {

    /** [millis], epoch milliseconds as text, in local time as "yyyy-MM-dd HH:mm"; "" when not a number. */
    fun TimeYMDHM(millis: String?): String {
        val time = millis?.trim()?.toLongOrNull() ?: return ""
        // A new formatter on each call, since SimpleDateFormat isn't thread-safe; the device's
        // time zone applies.
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(time))
    }
}

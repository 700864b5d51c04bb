package com.cyvetro.zksxt.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Typed access to the app's shared preferences.
 */
object MySharedPreferences {

    /**
     * One instance per application context, built only by [getInstance].
     */
    class SharedPreferencesUtil private constructor(private val appContext: Context) {

        private val prefs: SharedPreferences =
            appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        /**
         * The value of [key], read as the type of [defValue] (String, Int or Boolean);
         * [defValue] while the key isn't stored.
         */
        fun getData(key: String, defValue: Any): Any = when (defValue) {
            is String -> prefs.getString(key, defValue) ?: defValue
            is Int -> prefs.getInt(key, defValue)
            is Boolean -> prefs.getBoolean(key, defValue)
            else -> throw IllegalArgumentException("no preference type for ${defValue.javaClass.name}")
        }

        companion object {
            private const val FILE_NAME = "share_data"

            /**
             * Written only under the lock, and volatile, so every thread sees the last instance.
             */
            @Volatile
            private var instance: SharedPreferencesUtil? = null

            /** The util of the application that [context] belongs to. */
            fun getInstance(context: Context): SharedPreferencesUtil {
                // Kept as the application context, so the instance never holds an activity.
                val appContext = context.applicationContext
                return synchronized(this) {
                    // Reused only for the same application context; a different one replaces the
                    // stored instance.
                    instance?.takeIf { it.appContext === appContext }
                        ?: SharedPreferencesUtil(appContext).also { instance = it }
                }
            }
        }
    }
}

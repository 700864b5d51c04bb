package com.cyvetro.zksxt.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The application: keeps its context for the app's helpers, and the activity in the foreground.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        registerActivityLifecycleCallbacks(ResumedActivityTracker)
    }

    /** Follows which activity is resumed. */
    private object ResumedActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            resumed = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (resumed?.get() === activity) resumed = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    companion object {
        /** The application context, set in onCreate. */
        lateinit var mContext: Context

        private var resumed: WeakReference<Activity>? = null

        /** The activity in the foreground; null while none is resumed. */
        val resumedActivity: Activity?
            get() = resumed?.get()
    }
}

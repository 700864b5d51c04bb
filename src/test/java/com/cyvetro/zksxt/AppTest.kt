/*
 * Robolectric smoke tests: the launcher intent names SplashActivity, which shows content, and
 * every activity in the manifest starts with one shared intent. setUp gives a Wi-Fi connection and
 * one neighbour whose IP and MAC match the PublicBean passed as data.
 */
package com.cyvetro.zksxt

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.ui.activity.guide.SplashActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Before
    fun setUp() {
        Api.server
        connectWifi()
        neighbours("127.0.0.2" to "a4:5e:60:00:00:01")
    }

    @Test
    fun launcherIsSplashAndShowsItsScreen() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = launch(SplashActivity::class.java, launch)
        val root = splash.findViewById<View>(android.R.id.content)
        assertTrue(root.isShown)
        assertTrue((root as android.view.ViewGroup).childCount > 0)
    }

    @Test
    fun everyActivityOfTheManifestStarts() {
        val context = RuntimeEnvironment.getApplication()
        val activities = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // A floor of 20, so a manifest read that lists only a few activities fails.
        assertTrue(activities.size >= 20)
        for (info in activities) {
            val type = Class.forName(info.name).asSubclass(android.app.Activity::class.java)
            // Carries every extra used here: a PublicBean as JSON, a page url on Api.server and a
            // title.
            val intent = Intent(context, type)
                .putExtra("data", Gson().toJson(PublicBean("a4:5e:60:00:00:01", "127.0.0.2", 0)))
                .putExtra("url", Api.server.baseUrl + "page/clause").putExtra("title", "t")
            // Any start that throws fails the test.
            launch(type, intent)
        }
    }
}

/*
 * Robolectric tests of the Wi-Fi check: Home1Fragment's Wi-Fi panel, its subnet probe and its
 * buttons, WaitActivity's five-second wait, and BlueActivity's device lists, counts and member
 * veil. Each test sets a neighbour table, through neighbours or the NEIGHBOURS file, and sets
 * vendor and member state through Api.server and SaveUtil. Looper time is moved with idle and
 * step, with the Choreographer paused for WaitActivity. Real sleeps are mixed in where answers
 * come from other threads.
 */
package com.cyvetro.zksxt

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.activity.blue.BlueActivity
import com.cyvetro.zksxt.ui.activity.blue.BlueCompleteActivity
import com.cyvetro.zksxt.ui.activity.blue.CheckLookActivity
import com.cyvetro.zksxt.ui.activity.blue.WaitActivity
import com.cyvetro.zksxt.ui.activity.home.Home1Fragment
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_blue.*
import kotlinx.android.synthetic.main.activity_blue_complete.*
import kotlinx.android.synthetic.main.activity_wait.*
import kotlinx.android.synthetic.main.layout_home_1.content
import kotlinx.android.synthetic.main.layout_home_1.closeLin
import kotlinx.android.synthetic.main.layout_home_1.home_bt1
import kotlinx.android.synthetic.main.layout_home_1.openLin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration
import kotlinx.android.synthetic.main.layout_home_1.rvMine as checkItems

/**
 * Where a test needs a session, it logs in with its own number.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp") // room for every row of the device lists
class DeviceScanTest {

    // Real IEEE registrations (/usr/share/ieee-data/oui.csv): A45E60 "Apple, Inc.", 405582 "Nokia"; 0E1122 none.
    private val apple = "192.168.3.10" to "a4:5e:60:12:34:56"
    private val nokia = "192.168.3.11" to "40:55:82:00:00:01"
    /**
     * Its prefix has no registration; among the scan tests it is the one suspicious device.
     */
    private val stranger = "192.168.3.12" to "0e:11:22:33:44:55"

    @Before
    fun setUp() {
        Api.server
        // The SSID CheckNet comes back quoted in the panel: Wifi名称: "CheckNet".
        connectWifi("CheckNet")
    }

    /**
     * Moves the main looper's clock on by ms.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the clock on [ms] in steps of 100 ms, so that each message runs when due. */
    private fun step(ms: Long) = repeat((ms / 100).toInt()) { idle(100) }

    /**
     * Home1Fragment asks for these before scanning; if they are denied, it toasts 请打开位置权限 and
     * starts nothing.
     */
    private fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * single() fails unless exactly one Home1Fragment is attached.
     */
    private fun home1(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<Home1Fragment>().single()

    /** WaitActivity with its clock standing still (its progress animation would otherwise run it on). */
    private fun launchWait(): WaitActivity {
        // Left paused, so the second launchWait in one test finds it already paused.
        ShadowChoreographer.setPaused(true)
        return launch(WaitActivity::class.java)
    }

    /** The bound rows of [list] (laid out first). */
    private fun rows(list: RecyclerView): List<View> {
        // 50 ms lets the list lay out and bind; a row off screen would have no holder and fail at
        // the !!.
        idle(50)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.name() = findViewById<TextView>(R.id.tvDeviceName).text.toString()
    /**
     * The row's type label, e.g. 安全设备 or 可疑设备.
     */
    private fun View.kind() = findViewById<TextView>(R.id.tvSize)

    /** BlueActivity once every device's vendor answer is in. */
    private fun scanned(suspicious: Int, safe: Int): BlueActivity {
        val blue = launch(BlueActivity::class.java)
        // num2 counts suspicious devices and num3 safe ones; both must match, since vendor answers
        // come one by one.
        idleUntil { blue.num2.text == "$suspicious" && blue.num3.text == "$safe" }
        return blue
    }

    @Test
    fun home1ShowsTheWifiProbesItsSubnetAndOpensCheckItemsAndTheScan() {
        Api.loginAs("13900050001")
        grantLocation()
        neighbours(apple, stranger)
        DatagramSocket(137, InetAddress.getByName("127.0.0.205")).use { probes ->
            probes.soTimeout = 5000
            val home = launch(HomeActivity::class.java)
            val page = home1(home)
            // Connected: the Wi-Fi panel shows and the not-connected one is hidden.
            assertEquals(View.VISIBLE, page.openLin.visibility)
            assertEquals(View.GONE, page.closeLin.visibility)
            assertEquals("Wifi名称: \"CheckNet\"", page.content.text.toString())
            probes.receive(DatagramPacket(ByteArray(8), 8)) // a probe of the Wi-Fi's /24 (127.0.0.x)

            // The scan refilled the fragment's list with neighbours: a tap still opens the tapped item.
            idle(50)
            page.checkItems.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val look = started(home)!!
            assertEquals(CheckLookActivity::class.java.name, look.component!!.className)
            assertEquals("电视机", look.getStringExtra("data"))

            // With location granted, the detect button starts WaitActivity.
            page.home_bt1.performClick()
            assertEquals(WaitActivity::class.java.name, started(home)!!.component!!.className)
        }
    }

    @Test
    fun home1PollsTheWifiAndShowsTheNotConnectedPanel() {
        Api.loginAs("13900050002")
        grantLocation()
        val page = home1(launch(HomeActivity::class.java))
        assertEquals(View.VISIBLE, page.openLin.visibility)

        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        // Wi-Fi is off, and 5 s of looper time spans the next poll.
        wifi.isWifiEnabled = false
        idle(5000)
        assertEquals("请连接WIFI", page.content.text.toString())
        assertEquals(View.VISIBLE, page.closeLin.visibility)
        assertEquals(View.GONE, page.openLin.visibility)

        // On but not connected: the platform's placeholder info (no SSID, address, speeds, frequency).
        page.openLin.visibility = View.VISIBLE
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().apply { reset() })
        // openLin was forced visible above, so GONE after this poll shows that the poll hid it
        // again.
        wifi.isWifiEnabled = true
        idle(5000)
        assertEquals(View.VISIBLE, page.closeLin.visibility)
        assertEquals(View.GONE, page.openLin.visibility)
    }

    @Test
    fun home1StopsPollingWhenTheHomeScreenGoes() {
        Api.loginAs("13900050007")
        grantLocation()
        // Runs from setup to destroy in one chain, with location granted.
        Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy()
        idle(6000) // a poll still pending would run on a fragment with no activity

        // Location granted in its dialog, which pauses the screen: the answer's scan leaves no poll behind.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Paused, as the permission dialog leaves it; idle(10) lets the request go out.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().pause()
        idle(10)
        val asked = shadowOf(home.get()).lastRequestedPermission
        grantLocation()
        // Granted only after the pause. The screen is then destroyed, and 6 s more would run any
        // poll the answer posted.
        home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        home.stop().destroy()
        idle(6000)
    }

    @Test
    fun home1DetectWithLocationDeniedToasts() {
        Api.loginAs("13900050003")
        val home = launch(HomeActivity::class.java)
        // There is no location permission here, so the button asks for it.
        home1(home).home_bt1.performClick()
        idle(10)
        val asked = shadowOf(home).lastRequestedPermission
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle(10)
        assertEquals("请打开位置权限", ShadowToast.getTextOfLatestToast())
        // assertNotEquals also passes when nothing was started.
        assertNotEquals(WaitActivity::class.java.name, started(home)?.component?.className)
    }

    @Test
    fun waitRunsFiveSecondsCountingTowardTheNeighboursThenOpensTheList() {
        neighbours(*(1..5).map { "192.168.3.$it" to "a4:5e:60:00:00:0$it" }.toTypedArray())
        val wait = launchWait()
        step(4900)
        assertEquals("3", wait.textNum.text.toString()) // one step per 2-second cycle
        assertTrue(wait.progress.progress in 95..99) // the bar fills over the 5 s
        assertNull(started(wait))
        // At 5 s BlueActivity starts and WaitActivity finishes.
        step(100)
        assertEquals(BlueActivity::class.java.name, started(wait)!!.component!!.className)
        assertTrue(wait.isFinishing)
    }

    @Test
    fun waitCounterNeedsThreeNeighboursAndSpeedsUpPastTen() {
        // With two neighbours the counter stays at 0, below three.
        neighbours(apple, nokia)
        val few = launchWait()
        step(4900)
        assertEquals("0", few.textNum.text.toString())

        // With twelve neighbours, .10 to .21, the counter shows 5 by 4.9 s rather than 3.
        neighbours(*(10..21).map { "192.168.3.$it" to "a4:5e:60:00:00:$it" }.toTypedArray())
        val many = launchWait()
        step(4900)
        assertEquals("5", many.textNum.text.toString())
    }

    @Test
    fun nonMemberSeesCountsVendorsAndTheVeilAndIsAskedOnBack() {
        Api.loginAs("13900050004")
        neighbours(stranger, apple, nokia)
        // stranger is the suspicious one; apple and nokia are safe.
        val blue = scanned(suspicious = 1, safe = 2)
        // num1 is the total of devices.
        assertEquals("3", blue.num1.text.toString())
        assertEquals("1", blue.blue_top.text.toString())
        // The veil texts come from api/wifi_context for app_id 173: open_content on the page and
        // close_content in the back dialog.
        val texts = Api.post("api/wifi_context", JSONObject().put("app_id", 173)).getJSONObject("data")
        assertEquals(texts.getString("open_content"), blue.openTV.text.toString())

        // Rows come as apple, nokia, stranger, although the table lists stranger first.
        val (a, n, s) = rows(blue.wife1List)
        assertEquals("a4:5e:60:12:34:56(Apple)", a.name())
        assertEquals("40:55:82:00:00:01(Nokia)", n.name())
        assertEquals("安全设备", a.kind().text.toString())
        // A non-member sees the suspicious device's name suffixed with (会员权限) and its vip badge
        // shown.
        assertEquals("0e:11:22:33:44:55(会员权限)", s.name())
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.vip).visibility)
        // The top list holds just the two safe devices.
        assertEquals(setOf(a.name(), n.name()), rows(blue.wifeTopList).map { it.name() }.toSet())
        listOf(blue.blurView, blue.more_btn, blue.no_more, blue.openTV).forEach { assertEquals(View.VISIBLE, it.visibility) }

        blue.more_btn.performClick()
        assertEquals(VipActivity::class.java.name, started(blue)!!.component!!.className)
        // A non-member's tap on a safe row also leads to VipActivity.
        a.findViewById<View>(R.id.item).performClick()
        assertEquals(VipActivity::class.java.name, started(blue)!!.component!!.className)

        blue.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(texts.getString("close_content"), shadowOf(ask).message.toString())
        // The negative button closes the screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(10)
        assertTrue(blue.isFinishing)
    }

    @Test
    fun memberSeesEveryRowAndOpensADevicesDetails() {
        Api.loginAs("13900050005")
        Api.server.setMembership("13900050005", 2, System.currentTimeMillis() / 1000 + 30 * 86400, 0)
        // Launching HomeActivity stores the membership; waiting on SaveUtil.member makes sure
        // BlueActivity sees it.
        launch(HomeActivity::class.java)
        idleUntil { SaveUtil.member }
        neighbours(apple, stranger)
        val blue = scanned(suspicious = 1, safe = 1)
        // A member sees no veil.
        listOf(blue.blurView, blue.more_btn, blue.no_more, blue.openTV).forEach { assertEquals(View.GONE, it.visibility) }
        val (a, s) = rows(blue.wife1List)
        // For a member the unregistered device shows its bare MAC with no suffix, typed 可疑设备.
        assertEquals("0e:11:22:33:44:55", s.name())
        assertEquals("可疑设备", s.kind().text.toString())
        assertEquals(View.VISIBLE, s.kind().visibility)

        a.findViewById<View>(R.id.item).performClick()
        // The details screen is launched with the intent the row started.
        val details = launch(BlueCompleteActivity::class.java, started(blue)!!)
        assertEquals(apple.second, details.tvMac.text.toString())
        assertEquals(apple.first, details.tvIp.text.toString())
        assertEquals("Apple, Inc.", details.tvVendor.text.toString())
        assertEquals("安全设备", details.tvType.text.toString())

        // A member's back press finishes at once, without the dialog.
        blue.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(blue.isFinishing)
    }

    @Test
    fun rescanRebuildsCountsAndLists() {
        Api.loginAs("13900050006")
        neighbours(stranger, apple, nokia)
        val blue = scanned(suspicious = 1, safe = 2)
        // The new table holds stranger and a new device with apple's prefix.
        neighbours(stranger, "192.168.3.13" to "a4:5e:60:00:00:02")
        blue.wife1_btn.performClick()
        idleUntil { blue.num2.text == "1" && blue.num3.text == "1" }
        assertEquals("2", blue.num1.text.toString())
        assertEquals(2, rows(blue.wife1List).size)
        // The top list is rebuilt, not added to, so only the new safe device is in it.
        assertEquals(listOf("a4:5e:60:00:00:02(Apple)"), rows(blue.wifeTopList).map { it.name() })

        // Rescanned again before the answers are in: those late answers belong to the old table.
        neighbours(stranger, apple, nokia)
        // Three tables come in quick succession, and only the last, apple alone, may count: 1
        // total, 0 suspicious, 1 safe.
        blue.wife1_btn.performClick()
        neighbours(apple)
        blue.wife1_btn.performClick()
        // Real sleeps give other threads time to answer while the looper runs, about 500 ms of
        // each.
        repeat(50) { idle(20); Thread.sleep(10) }
        assertEquals(listOf("1", "0", "1"), listOf(blue.num1, blue.num2, blue.num3).map { it.text.toString() })
        assertEquals(listOf("a4:5e:60:12:34:56(Apple)"), rows(blue.wifeTopList).map { it.name() })
    }

    @Test
    fun tableLeavesOutNonDevicesAndWithoutSessionDevicesStayUnknown() {
        // A token that Api.server has no session for.
        SaveUtil.token = "no-such-session"
        // The neighbour table, in the format of ip neigh output, written to the file named by
        // NEIGHBOURS.
        File(System.getenv("NEIGHBOURS")).writeText("""
            192.168.3.20 dev wlan0 lladdr a4:5e:60:00:00:20 STALE
            192.168.3.21 dev wlan0 FAILED
            127.0.0.2 dev lo lladdr 00:00:00:00:00:01 REACHABLE
            169.254.7.7 dev wlan0 lladdr a4:5e:60:00:00:22 STALE
            fe80::1 dev wlan0 lladdr a4:5e:60:00:00:23 router STALE
            192.168.3.24 dev wlan0 lladdr 0e:11:22:00:00:24 REACHABLE
        """.trimIndent())
        val blue = launch(BlueActivity::class.java)
        repeat(50) { idle(20); Thread.sleep(10) } // the vendor answers (status -1) come and change nothing
        assertEquals(listOf("2", "0", "0"), listOf(blue.num1, blue.num2, blue.num3).map { it.text.toString() })
        rows(blue.wife1List).forEach {
            // Each row stays 未知设备 with its vendor hidden.
            assertEquals("未知设备", it.kind().text.toString())
            assertTrue(it.name().endsWith("(会员权限)"))
        }
    }
}

/*
 * Robolectric tests of the membership page, the web pages, the guidance page, the radar test
 * screen and the Alipay test screen. Purchases go through PayTask. Its answer is set per test with
 * answerPaidForTest and reset in tearDown. The server records orders and the user's memberType.
 * The tests observe results through toasts, dialogs, started intents, app log lines and WebView
 * loads.
 */
package com.cyvetro.zksxt

import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationSet
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.cyvetro.zksxt.ui.activity.CustomerServiceActivity
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.activity.agreement.ClauseActivity
import com.cyvetro.zksxt.ui.activity.agreement.PrivateActivity
import com.cyvetro.zksxt.ui.activity.guide.GuidanceActivity
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.ui.activity.news.NewsActivity
import com.cyvetro.zksxt.ui.activity.strategy.StrategyActivity
import com.cyvetro.zksxt.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_test.*
import kotlinx.android.synthetic.main.activity_vip.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VipPagesTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starts the server before any activity builds its HTTP client.
        Api.server
    }

    @After
    fun tearDown() {
        // Resets the payment answer so that a paid result cannot carry over into the next test.
        PayTask.answerPaidForTest(false)
    }

    /**
     * The "login" extra marks the page as opened at login, which makes leaving it go on to home.
     * The helper waits for the three plans from the API, then runs 100 ms more so that work posted
     * after the list arrives can complete.
     */
    private fun vip(login: Boolean = false): VipActivity {
        val intent = Intent(context, VipActivity::class.java)
        if (login) intent.putExtra("login", "login")
        return launch(VipActivity::class.java, intent).also { vip ->
            idleUntil { vip.rvVip.adapter!!.itemCount == 3 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Runs the main looper one task at a time until the app has logged a line starting with [prefix]:
     *  the test acts before the next task (e.g. the payment's result) runs. */
    private fun runUntilLogged(prefix: String): String {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            ShadowLog.getLogsForTag("test").lastOrNull { it.msg.startsWith(prefix) }?.let { return it.msg }
            check(System.currentTimeMillis() < end) { "timed out waiting for $prefix" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
    }

    @Test
    fun listsThePlansAndAnUnpaidPurchaseSaysItFailed() {
        val mobile = "13900070001"
        Api.loginAs(mobile)
        val vip = vip()
        // The second row, index 1, must show the price, the days and the remark.
        val row = vip.rvVip.getChildAt(1)
        assertEquals(listOf("¥45", "90天", "0.50"), listOf(R.id.tvPrice, R.id.tvContent, R.id.tvRemark).map { text(row, it) })
        // No paid answer is set, so the purchase fails: the dialog closes, memberType stays 1, and
        // nothing is started.
        row.findViewById<View>(R.id.purchase).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(SaveUtil.member)
        assertEquals(1, Api.server.user(mobile)!!.memberType)
        assertNull(started(vip))
    }

    @Test
    fun aPaidPurchaseRefreshesMembershipAndAfterLoginGoesOnHome() {
        val mobile = "13900070002"
        Api.loginAs(mobile)
        PayTask.answerPaidForTest(true)
        val vip = vip(login = true)
        // Tapping the third row selects it, and btBuy then orders the selected plan, whose logged
        // total is 128.00.
        vip.rvVip.getChildAt(2).performClick()
        vip.btBuy.performClick()
        val order = runUntilLogged("订单 data:")
        assertTrue(order, order.contains("total_amount=128.00"))
        // Alipay's notice to the operator's server, before the app hears the payment's result
        assertTrue(Api.server.payOrder(Regex("out_trade_no=(\\w+)").find(order)!!.groupValues[1]))
        // Membership is refreshed after the payment result, and SaveUtil.member turns true.
        idleUntil { SaveUtil.member }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(HomeActivity::class.java.name, started(vip)!!.component!!.className)
        assertTrue(vip.isFinishing)
    }

    @Test
    fun anOrderTheApiRefusesSaysSo() {
        // No login precedes this purchase, and the server refuses the order: the page shows a
        // toast and closes its dialog.
        val vip = vip()
        vip.btBuy.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "下单失败" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun leavingGoesOnHomeOnlyWhenOpenedAtLogin() {
        val afterLogin = vip(login = true)
        // The back button starts home only when the page was opened with the "login" extra. In
        // both cases the page finishes.
        afterLogin.toolbar_left_image_back.performClick()
        assertEquals(HomeActivity::class.java.name, started(afterLogin)!!.component!!.className)
        assertTrue(afterLogin.isFinishing)
        val fromHome = vip()
        fromHome.toolbar_left_image_back.performClick()
        assertNull(started(fromHome))
        assertTrue(fromHome.isFinishing)
    }

    @Test
    fun agreementPrivacyAndServicePagesLoadFromTheApi() {
        // Each page must show its title and load its address from the server, baseUrl plus the
        // path.
        for ((type, title, path) in listOf(
            Triple(ClauseActivity::class.java, "用户协议", "page/clause"),
            Triple(PrivateActivity::class.java, "隐私协议", "page/private"),
            Triple(CustomerServiceActivity::class.java, "联系客服", "page/service"),
        )) {
            val page = launch(type)
            assertEquals(title, page.findViewById<TextView>(R.id.toolbar_title).text.toString())
            assertEquals(Api.server.baseUrl + path, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun newsAndStrategyLoadTheirUrl() {
        // Both screens load the "url" extra exactly as given. The strategy screen's title is built
        // from its "title" extra.
        val url = Api.server.baseUrl + "page/service"
        val news = launch(NewsActivity::class.java, Intent(context, NewsActivity::class.java).putExtra("url", url))
        assertEquals("新闻资讯", news.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(url, shadowOf(news.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val strategy = launch(StrategyActivity::class.java,
            Intent(context, StrategyActivity::class.java).putExtra("url", url).putExtra("title", "酒店"))
        assertEquals("酒店攻略详情", strategy.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(url, shadowOf(strategy.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun guidanceShowsTheGuide() {
        val guide = launch(GuidanceActivity::class.java)
        assertEquals("新手指引", guide.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val image = guide.findViewById<ImageView>(R.id.imgView).drawable
        // The guidance image must come from img_guidance_long.
        assertEquals(R.drawable.img_guidance_long, shadowOf(image).createdFromResId)
    }

    @Test
    fun radarRunsVisiblyAndATapReplaysTheCountdown() {
        ShadowChoreographer.setPaused(true) // frames only as the test's clock moves, so that the sweep is seen running
        val test = launch(TestActivity::class.java)
        // The flag is cleared so that the check after 500 ms proves the radar redrew during that
        // time.
        shadowOf(test.radarView).clearWasInvalidated()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(shadowOf(test.radarView).wasInvalidated())
        // Alpha is masked off, so the comparison uses the RGB of the background and of the first
        // drawn circle. The circle must differ from the background to be visible.
        val background = (test.rootLayout.background as ColorDrawable).color and 0xFFFFFF
        val canvas = Canvas()
        test.radarView.draw(canvas)
        assertNotEquals(background, shadowOf(canvas).getDrawnCircle(0).paint.color and 0xFFFFFF)

        val decor = test.window.decorView as ViewGroup
        // Finds the countdown TextView added directly to the decor view. The result is null when
        // there is none, or when there is more than one.
        fun countdown() = (0 until decor.childCount).map(decor::getChildAt).filterIsInstance<TextView>().singleOrNull()
        test.rootLayout.performClick()
        // A tap shows "3" with an animation set. After one second it reads "2", and a new tap
        // restarts it at "3".
        assertEquals("3", countdown()!!.text.toString())
        assertTrue(countdown()!!.isShown && countdown()!!.animation is AnimationSet)
        assertNotEquals(background, countdown()!!.currentTextColor and 0xFFFFFF)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("2", countdown()!!.text.toString())
        test.rootLayout.performClick()
        assertEquals("3", countdown()!!.text.toString())
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)) } // a second a step
        // Three seconds after the restart, the countdown view has been removed.
        assertNull(countdown())
    }

    @Test
    fun testAlipayPaysItsOrderAndReceivesTheUnpaidResult() {
        // The screen is only created, which is enough for it to start its payment.
        Robolectric.buildActivity(TestAlipayActivity::class.java).create()
        val queue = Looper.getMainLooper().queue
        var result: Message? = null
        val end = System.currentTimeMillis() + 5000
        // The payment answers from another thread. The loop therefore reads the pending messages
        // without running them, until one carries a Map result.
        while (result == null) {
            check(System.currentTimeMillis() < end) { "no payment result" }
            Thread.sleep(5)
            // The pending messages are walked through the queue's private mMessages and next
            // fields. The walk holds the queue's monitor, so it does not race a new message being
            // enqueued.
            result = synchronized(queue) {
                generateSequence(ReflectionHelpers.getField<Message?>(queue, "mMessages")) { ReflectionHelpers.getField(it, "next") }
                    .firstOrNull { it.obj is Map<*, *> }
            }
        }
        assertEquals(0, result.what)
        // The result must arrive with what 0 and resultStatus "6001".
        assertEquals("6001", (result.obj as Map<*, *>)["resultStatus"])
        // The final idle lets the screen handle the queued result.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/*
 * Robolectric tests of the account screens: the home header and drawer, the automatic VipActivity
 * start, the menu rows of three hosts, logout, account deletion, name editing and feedback. Each
 * test sets user, membership and channel state through Api.server and Api.loginAs, then launches a
 * screen. It drives the main looper with frames, settle or idleUntil until the HTTP answers show
 * up in views, in SaveUtil or in started intents. Screens are reached through HomeActivity with
 * its drawer open, through UserActivity, or through a bare activity hosting Home4Fragment, and the
 * same checks run on each.
 */
package com.cyvetro.zksxt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyvetro.zksxt.ui.activity.CustomerServiceActivity
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.activity.agreement.ClauseActivity
import com.cyvetro.zksxt.ui.activity.agreement.PrivateActivity
import com.cyvetro.zksxt.ui.activity.home.*
import com.cyvetro.zksxt.ui.activity.login.LoginActivity
import com.cyvetro.zksxt.ui.adapter.MineAdapter
import com.cyvetro.zksxt.utils.SaveUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * Each test uses its own phone number, so accounts that one test creates or deletes don't meet
 * another's.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Maps each menu label to the screen its row must start; the labels are tapped on all three
     * hosts.
     */
    private val rows = mapOf("账户设置" to InformationActivity::class.java, "联系客服" to CustomerServiceActivity::class.java,
        "意见反馈" to FeedbackActivity::class.java, "隐私协议" to PrivateActivity::class.java, "用户协议" to ClauseActivity::class.java)

    @Before
    fun setUp() {
        // Restored before and after each test, so the status-1 channel set in the VIP test can't
        // open VipActivity by itself in other tests.
        Api.server.setChannel("official", -1, 0)
        connectWifi()
    }

    @After
    fun tearDown() = Api.server.setChannel("official", -1, 0)

    /**
     * Typed findViewById; the view type comes from the call site, e.g. a.v<TextView>(id).
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()
    /**
     * Moves the main looper's clock on by ms, running every message due by then.
     */
    private fun frames(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /** Lets chained HTTP answers arrive for a while, for a check that nothing follows. */
    private fun settle() = repeat(20) { Thread.sleep(50); frames(50) }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Clicks a button of the latest dialog, then lets the frames after the click run.
     */
    private fun press(button: Int) { dialog().getButton(button).performClick(); frames() }
    /**
     * Class name of the intent that started returns for a; null when it returns none.
     */
    private fun startedClass(a: Activity) = started(a)?.component?.className

    /** Drains what was started (Home1Fragment's permission asks among it) and keeps the VipActivity starts. */
    private fun vipStarts(a: Activity) = generateSequence { started(a) }.toList().filter { it.component?.className == VipActivity::class.java.name }

    /**
     * Rows are found by their label in MineAdapter's data. Scrolling and one frame bind a holder
     * at that position first; an absent label gives -1 and fails at the !!.
     */
    private fun tapRow(rv: RecyclerView, label: String) {
        val i = (rv.adapter as MineAdapter).data.indexOfFirst { it.content == label }
        rv.scrollToPosition(i)
        frames()
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /**
     * HomeActivity with the drawer opened by set_up, so its rvMine rows can be tapped.
     */
    private fun home(): Activity = launch(HomeActivity::class.java).also {
        it.v<View>(R.id.set_up).performClick()
        frames()
    }

    /**
     * Home4Fragment in a bare AppCompatActivity; commitNow attaches it at once, so its views can
     * be found right after.
     */
    private fun home4(): Activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, Home4Fragment.newInstance()).commitNow()
    }

    /** Waits until the header of [a] shows [m]'s name, so its userId is set. */
    private fun named(a: Activity, m: String) = a.also { idleUntil { text(it, R.id.tvName).endsWith(m.takeLast(4)) } }

    @Test
    fun homeHeaderShowsNameAvatarAndMembershipLine() {
        val m = "13900040001"
        Api.loginAs(m)
        // member_type 7 with 3 uses: the line shows the count left.
        Api.server.setMembership(m, 7, null, 3)
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val a = c.get()
        idleUntil { text(a, R.id.tvTime) == "还剩3次使用次数" }
        // The default name is 用户 plus the last four digits of the number, here 0001.
        assertEquals("昵称：用户0001", text(a, R.id.tvName))
        idleUntil { a.v<ImageView>(R.id.head_view).drawable is BitmapDrawable }
        // Thirty days ahead in epoch seconds; the line shows it, times 1000, as local yyyy-MM-dd
        // HH:mm.
        val until = System.currentTimeMillis() / 1000 + 30 * 86400
        Api.server.setMembership(m, 2, until, 0)
        // Pausing and resuming the screen is what makes it show the changed membership.
        c.pause().resume()
        idleUntil { text(a, R.id.tvTime) == SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(until * 1000)) }
        // member_type 1 is no membership, so the upgrade line shows.
        Api.server.setMembership(m, 1, null, 0)
        c.pause().resume()
        idleUntil { text(a, R.id.tvTime) == "升级VIP，享受更多专属特权" }
    }

    @Test
    fun drawerOpensAndClosesTabsSwitchPagesVipButtonsOpenVip() {
        Api.loginAs("13900040002")
        val a = launch(HomeActivity::class.java)
        val drawer = a.v<View>(R.id.userLin)
        assertEquals(View.GONE, drawer.visibility)
        a.v<View>(R.id.set_up).performClick()
        frames()
        // Opened means shown, laid out and at rest, neither slid nor faded.
        assertTrue(drawer.isShown && drawer.width > 0 && drawer.translationX == 0f && drawer.alpha == 1f)
        a.v<View>(R.id.home_bg_bottom).performClick()
        assertEquals(VipActivity::class.java.name, startedClass(a))
        a.v<View>(R.id.item).performClick()
        frames()
        // Closed means slid left until its right edge is at or past 0.
        assertTrue(drawer.right + drawer.translationX <= 0f)
        a.v<View>(R.id.go_vip).performClick()
        assertEquals(VipActivity::class.java.name, startedClass(a))
        val pager = a.v<ViewPager>(R.id.vp2_fragment)
        // tab_room shows page 1 and tab_device shows page 0.
        a.v<View>(R.id.tab_room).performClick()
        assertEquals(1, pager.currentItem)
        a.v<View>(R.id.tab_device).performClick()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun vipOpensOnlyForChannelStatus1AndFewLoginsOfANonMemberNonTourist() {
        val m = "13900040003"
        Api.loginAs(m) // login_num 1
        // Status 1 with a third value of 1, against login_num 1, is the one setting here that
        // opens VipActivity.
        Api.server.setChannel("official", 1, 1)
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        var vip: Intent? = null
        // Keeps the first VIP start seen, since each vipStarts call drains what it read.
        idleUntil { vip = vip ?: vipStarts(c.get()).firstOrNull(); vip != null }
        assertEquals("login", vip!!.getStringExtra("login"))
        c.pause().resume() // back from the VIP screen: it is not opened again
        settle()
        assertEquals(emptyList<Intent>(), vipStarts(c.get()))
        // The cases run in order and their changes add up. After each one, a fresh HomeActivity
        // must start no VipActivity once its answers are in.
        val cases = listOf<() -> Unit>(
            { Api.server.setChannel("official", -1, 5) },
            { Api.server.setChannel("official", 1, 0) },
            { Api.server.setChannel("official", 1, 1); Api.server.setTourist(m, 1) },
            { Api.server.setTourist(m, 0); Api.server.setMembership(m, 2, System.currentTimeMillis() / 1000 + 86400, 0) },
            { // a channel the server has no setting for: an empty list
                // Rewrites UMENG_CHANNEL in Robolectric's mutable package info before the next
                // launch.
                shadowOf(c.get().packageManager).getInternalMutablePackageInfo(c.get().packageName)
                    .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "unlisted") })
        for (case in cases) {
            case()
            val home = launch(HomeActivity::class.java)
            settle()
            assertEquals(emptyList<Intent>(), vipStarts(home))
        }
    }

    @Test
    fun menuRowsOfDrawerUserActivityAndHome4OpenTheirScreens() {
        Api.loginAs("13900040004")
        val home = home()
        val user = launch(UserActivity::class.java)
        val h4 = home4()
        assertEquals("版本号:V1.0.0", text(h4, R.id.edition))
        // The label is the assert message, so a failure names its row.
        for (a in listOf(home, user, h4)) for ((label, screen) in rows) {
            tapRow(a.v(R.id.rvMine), label)
            assertEquals(label, screen.name, startedClass(a))
        }
    }

    @Test
    fun logoutAsksThenClearsTokenAndReturnsToLogin() {
        val m = "13900040005"
        // Each host is built once, and its tap is repeated on it in every round.
        val taps = listOf<Pair<Activity, (Activity) -> Unit>>(
            home() to { a -> tapRow(a.v(R.id.rvMine), "退出账户") },
            launch(UserActivity::class.java) to { a -> a.v<View>(R.id.logout).performClick() },
            home4() to { a -> a.v<View>(R.id.logout).performClick() })
        for ((a, tap) in taps) {
            // Logged in again each round, because the previous round's positive answer cleared the
            // token.
            val token = Api.loginAs(m)
            tap(a)
            frames()
            // On the negative answer the token stays.
            press(AlertDialog.BUTTON_NEGATIVE)
            assertEquals(token, SaveUtil.token)
            tap(a)
            frames()
            press(AlertDialog.BUTTON_POSITIVE)
            assertNull(SaveUtil.token)
            val login = started(a)!!
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            // The login screen opens with FLAG_ACTIVITY_CLEAR_TOP set.
            assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
        // without a token, the logout buttons of UserActivity and Home4Fragment ask nothing
        for ((a, tap) in taps.drop(1)) {
            // The same dialog instance before and after the tap means no dialog opened.
            val before = dialog()
            tap(a)
            frames()
            assertSame(before, dialog())
        }
    }

    @Test
    fun informationShowsUserAndCancellationDeletesAccount() {
        val m = "13900040006"
        val token = Api.loginAs(m)
        val a = named(launch(InformationActivity::class.java), m)
        val u = Api.server.user(m)!!
        assertEquals("用户ID：${u.id}", text(a, R.id.tvID))
        assertEquals(u.name, text(a, R.id.tvName))
        assertEquals(m, text(a, R.id.tvPhone))
        a.v<View>(R.id.cancellation).performClick()
        frames()
        press(AlertDialog.BUTTON_POSITIVE)
        // Deletion ends the screen, and afterwards the old token gets null data from
        // api/user/detail.
        idleUntil { a.isFinishing }
        assertEquals(LoginActivity::class.java.name, startedClass(a))
        assertNull(SaveUtil.token)
        assertNull(Api.server.user(m))
        assertTrue(Api.post("api/user/detail", JSONObject().put("token", token)).isNull("data"))
    }

    @Test
    fun deleteAccountRowsOfUserActivityAndHome4AskThenDelete() {
        // Runs the 注销账户 row of UserActivity and of Home4Fragment, each with its own account.
        for ((m, host) in listOf<Pair<String, () -> Activity>>(
            "13900040007" to { launch(UserActivity::class.java) }, "13900040008" to { home4() })) {
            Api.loginAs(m)
            val a = named(host(), m)
            tapRow(a.v(R.id.rvMine), "注销账户")
            frames()
            press(AlertDialog.BUTTON_POSITIVE)
            // Waits for both the deleted user and the cleared token.
            idleUntil { Api.server.user(m) == null && SaveUtil.token == null }
            assertEquals(LoginActivity::class.java.name, startedClass(a))
        }
    }

    @Test
    fun editNameFillsCurrentNameIgnoresBlankSavesAndShowsOnReturn() {
        val m = "13900040009"
        Api.loginAs(m)
        val c = Robolectric.buildActivity(InformationActivity::class.java).setup()
        val info = named(c.get(), m)
        info.v<View>(R.id.setName).performClick()
        // EditNameActivity gets the intent that InformationActivity started, with whatever extras
        // it carries.
        val edit = launch(EditNameActivity::class.java, started(info))
        val field = edit.v<EditText>(R.id.evName)
        idleUntil { field.text.toString() == "用户0009" }
        // With blank text, confirm saves nothing and the screen stays open.
        field.setText("  ")
        edit.v<View>(R.id.tvConfirm).performClick()
        settle()
        assertFalse(edit.isFinishing)
        field.setText("小明")
        edit.v<View>(R.id.tvConfirm).performClick()
        idleUntil { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("小明", Api.server.user(m)!!.name)
        // The new name shows after resume.
        c.pause().resume()
        idleUntil { text(info, R.id.tvName) == "小明" }
    }

    @Test
    fun feedbackAsksForEmailThenPhoneThenThanksAndCloses() {
        val a = launch(FeedbackActivity::class.java)
        val send = a.v<View>(R.id.download)
        // Each send returns the latest toast.
        val said = { send.performClick(); ShadowToast.getTextOfLatestToast() }
        assertEquals("请输入邮箱", said())
        a.v<EditText>(R.id.editText).setText("a@b.cn")
        assertEquals("请输入手机号", said())
        assertFalse(a.isFinishing)
        a.v<EditText>(R.id.phone_edit).setText("13900040010")
        assertEquals("谢谢你的反馈", said())
        // With every field filled, it thanks and finishes.
        assertTrue(a.isFinishing)
    }
}

/*
 * Robolectric tests of the splash screen and the login screen. The splash waits for the open_time
 * that the server reports. On first start it then shows a consent dialog; otherwise it routes to
 * login or home depending on a stored token. The login tests tick the agreement, request a code,
 * then log in with the code and msg_id the server issued. Api.server supplies the issued code, and
 * SaveUtil holds the consent flag and the token the assertions read.
 */
package com.cyvetro.zksxt

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.cyvetro.zksxt.ui.activity.guide.SplashActivity
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.ui.activity.login.LoginActivity
import com.cyvetro.zksxt.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashLoginTest {

    @Before
    fun setUp() {
        // Sets the splash's wait. The 1900 ms and 2100 ms checks in splashAfterWait bracket it,
        // which holds only if 2 is read as two seconds.
        Api.server.setOpenTime(2)
    }

    /** Launches the splash and runs its clock until it has waited the API's open_time. */
    private fun splashAfterWait(): SplashActivity {
        val splash = launch(SplashActivity::class.java)
        val looper = shadowOf(Looper.getMainLooper())
        // A scheduled task time appears only once the splash has received open_time and posted its
        // delayed step. The clock is advanced from that point.
        idleUntil { looper.nextScheduledTaskTime != Duration.ZERO }
        looper.idleFor(Duration.ofMillis(1900))
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(started(splash))
        // The splash has nothing to show at 1900 ms. After 200 ms more it has passed its wait and
        // acted.
        looper.idleFor(Duration.ofMillis(200))
        return splash
    }

    /**
     * The cast fails if no dialog, or a dialog of another kind, was shown.
     */
    private fun consentDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun firstStartAsksConsentAndAgreeingOpensLogin() {
        val splash = splashAfterWait()
        val dialog = consentDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, started(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
        // After agreeing, the flag is still false, whereas declining sets it to true.
        assertFalse(SaveUtil.getPrivate())
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = splashAfterWait()
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        assertNull(started(splash))
        assertTrue(SaveUtil.getPrivate())
    }

    @Test
    fun laterStartGoesHomeWithATokenAndToLoginWithout() {
        // With the flag already true, the splash shows no dialog and routes on the token alone:
        // without one it opens login, with one it opens home.
        SaveUtil.setPrivate(true)
        val withoutToken = splashAfterWait()
        assertEquals(LoginActivity::class.java.name, started(withoutToken)!!.component!!.className)
        SaveUtil.token = "some-token"
        val withToken = splashAfterWait()
        assertEquals(HomeActivity::class.java.name, started(withToken)!!.component!!.className)
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * agree taps the agreement row once to tick it. Without that tap, ivSelect stays hidden.
     */
    private fun loginScreen(mobile: String, agree: Boolean = true) = launch(LoginActivity::class.java).apply {
        etPhone.setText(mobile)
        if (agree) selectLayout.performClick()
    }

    @Test
    fun malformedNumberSendsNothing() {
        // A seven-digit number is rejected on the device, so the server never records a code for
        // it.
        val login = loginScreen("1234567")
        login.tvValidation.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertNull(Api.server.lastCode("1234567"))
    }

    @Test
    fun issuedCodeLogsInAndOpensHome() {
        val mobile = "13700000001"
        val login = loginScreen(mobile)
        login.tvValidation.performClick()
        // The code request is done once this toast appears. The button then shows a "重发("
        // countdown and ignores taps.
        idleUntil { ShadowToast.getTextOfLatestToast() == "获取验证码" }
        assertTrue(login.tvValidation.text.startsWith("重发("))
        assertFalse(login.tvValidation.isClickable)
        login.etValidation.setText(Api.server.lastCode(mobile))
        login.tvValidationLogin.performClick()
        idleUntil { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, started(login)!!.component!!.className)
        // The token stored after login must be the one the server issued for this number.
        assertEquals(Api.server.tokenOf(mobile), SaveUtil.token)
    }

    @Test
    fun loginNeedsTheAgreementAndTheRightCodeForTheIssuedMsgId() {
        val mobile = "13700000002"
        val login = loginScreen(mobile, agree = false)
        // Without the agreement ticked, login stops at a toast and the tick stays hidden.
        login.tvValidationLogin.performClick()
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, login.ivSelect.visibility)

        // No code was asked for: the server knows no msg_id.
        login.selectLayout.performClick()
        // Any code will do here, because the server holds no msg_id to match it against.
        login.etValidation.setText("1234")
        login.tvValidationLogin.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "请重新获取验证码" }

        login.tvValidation.performClick()
        idleUntil { Api.server.lastCode(mobile) != null && ShadowToast.getTextOfLatestToast() == "获取验证码" }
        val code = Api.server.lastCode(mobile)!!
        // Example: code "135790" is sent as "235790", and "235790" as "135790".
        login.etValidation.setText((if (code[0] == '1') "2" else "1") + code.drop(1)) // same length: the field holds 6
        login.tvValidationLogin.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码输入错误" }
        // After a wrong code the login screen stays open and no token is stored.
        assertFalse(login.isFinishing)
        assertNull(SaveUtil.token)
    }
}

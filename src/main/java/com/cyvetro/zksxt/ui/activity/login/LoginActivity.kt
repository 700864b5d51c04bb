/*
 * Signs a user in with a phone number and an SMS code, then opens the home screen. Tapping the
 * code button checks the number and requests a code; the returned msg_id is stored and a 60-second
 * TimeCount disables the button meanwhile. Tapping login requires the agreement checkmark to be
 * visible, shows a loader and posts phone, code, msg_id and flavor. On status 1 the token is
 * stored in SaveUtil for the token-based requests below, which each read it or the token field.
 * Lifecycle callbacks reset or cancel the timer, and the Back key is swallowed.
 */
package com.cyvetro.zksxt.ui.activity.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.ChannelBean
import com.cyvetro.zksxt.bean.LoginResponse
import com.cyvetro.zksxt.bean.UserDetailBean
import com.cyvetro.zksxt.bean.ValidationResponse
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.activity.agreement.ClauseActivity
import com.cyvetro.zksxt.ui.activity.agreement.PrivateActivity
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.utils.APKVersionCodeUtils
import com.cyvetro.zksxt.utils.BooleanUtil
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.StatusBarUtil2
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.isNotNull
import com.cyvetro.zksxt.utils.toast
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    /**
     * Created in initData, started in requestValidation's success callback, and reset or cancelled
     * by the lifecycle callbacks.
     */
    private var time: TimeCount? = null
    /**
     * Stays empty until a code request succeeds; it is sent back with the login so the server can
     * match the typed code to the one it sent.
     */
    private var msg_id = ""
    /**
     * Sent as the token in requestFast; SaveUtil.token is what the other requests use.
     */
    private var token = ""

    override fun layoutId() = R.layout.activity_login

    override fun start() {
    }

    override fun onResume() {
        super.onResume()
        // Calling onFinish directly restores the button's idle label and enabled state; it does
        // not cancel a countdown that is already running.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks so the timer no longer writes to this screen's views once it is
        // destroyed.
        time?.cancel()
    }

    override fun initData() {
        // Runs 60,000 ms in total and ticks every 1,000 ms; each tick rewrites the resend label.
        time = TimeCount(60 * 1000, 1000)
    }

    override fun initView() {
        StatusBarUtil2.with(this).init()
        // The checkmark's visibility is the only record of whether the agreements were accepted;
        // checkSelect reads it back.
        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }
        tvUserRegister.click {
            startActivity(Intent(this@LoginActivity, ClauseActivity::class.java))
        }
        tvPrivate.click {
            startActivity(Intent(this@LoginActivity, PrivateActivity::class.java))
        }
        tvValidation.click {
            var phone = etPhone.text.toString().trim()
            // Only a number that passes BooleanUtil.isPhone triggers a code request; anything else
            // just shows a toast.
            if (BooleanUtil.isPhone(phone)) {
                requestValidation()
            } else {
                toast(this, "请输入正确的手机号")
            }
        }
        tvValidationLogin.click {
            if (checkSelect()) {
                // The loader is hidden again in both callbacks of requestValidationLogin, whatever
                // the status.
                showLoading(this)
                requestValidationLogin()
            } else {
                toast(this, "请勾选协议")
            }
        }
    }

    /**
     * Phone and code are trimmed before sending, and msg_id is whatever the last successful code
     * request returned, or empty if none succeeded.
     */
    private fun requestValidationLogin() {
        var json = JSONObject()
        json.put("app_id", 173)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "请求验证码登录 json:" + json)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestLoginValidation, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        // the session token is kept out of the log
                        Logger.d("test", "请求验证码登录 data:" + JSONObject(data.toString()).apply { remove("token") })
                        var loginResponse =
                            Gson().fromJson(data.toString(), LoginResponse::class.java)
                        Logger.d(TAG, "onSuccess: +++++++++++" + loginResponse.status)
                        // Statuses not listed here, such as 0, produce no message; the loader is
                        // still hidden below.
                        when (loginResponse.status) {
                            -1 -> {
                                showToastFailure(this@LoginActivity, "请重新获取验证码")
                            }
                            -2 -> {
                                showToastFailure(this@LoginActivity, "验证码输入错误")
                            }
                            -4 -> {
                                showToastFailure(this@LoginActivity, "验证失败")
                            }
                            -6 -> {
                                showToastFailure(this@LoginActivity, "登录失败")
                            }
                            1 -> {
                                SaveUtil.token = loginResponse.token
                                // With status 1 but a null channel, the token is saved yet the
                                // screen stays open.
                                if (loginResponse.channel != null) {
                                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                    finish()
                                }
                            }
                        }
                        // Runs after every status branch, so a failed login leaves the form usable
                        // again.
                        hideLoading()
                    }

                    override fun onError(meg: String?) {
                        hideLoading()
                        Logger.d("test", "请求验证码登录 meg:" + meg)
                    }
                })
    }

    /**
     * Chooses between the membership screen and home. Example: with login_num 3, a reply with
     * member_time null, login_num 2 and is_tourist 0 opens VipActivity with the extra "login"; the
     * same reply with login_num 4 opens HomeActivity.
     */
    @Throws(JSONException::class)
    private fun requestUserDetail(login_num: Int) {
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        // Only the logged copy drops the token; the body that is sent still carries it.
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:" + data)
                        var response =
                            Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A reply without data, like a network error below, goes straight to home.
                        if (response.data == null) {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                            return
                        }
                        if (response.data.member_time == null && response.data.login_num <= login_num &&
                            response.data.is_tourist != 1
                        ) {
                            var intent = Intent(this@LoginActivity, VipActivity::class.java)
                            intent.putExtra("login", "login")
                            startActivity(intent)
                            finish()
                        } else {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        }
                    }

                    override fun onError(meg: String?) {
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                    }
                })
    }

    /**
     * Sends the stored token, app id and manifest channel name; both success branches and the
     * error branch open HomeActivity and close this screen.
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    private fun requestChannel() {
        var json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 173)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "获取支付信息+++++ data:" + data)
                        var response =
                            Gson().fromJson(data.toString(), ChannelBean::class.java)
                        if (response.data != null) {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        } else {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        }
                    }

                    override fun onError(meg: String?) {
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                    }
                })
    }

    /**
     * Posts to the same endpoint as the SMS login but sends the token field instead of phone and
     * code. Only status 1 saves the new token and opens home; any other status or an error leaves
     * the screen as is, with nothing shown.
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    private fun requestFast() {
        var json = JSONObject()
        json.put("app_id", 173)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestLoginValidation, json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "一键登录 data:" + JSONObject(data.toString()).apply { remove("token") })
                        var loginResponse =
                            Gson().fromJson(data.toString(), LoginResponse::class.java)
                        if (loginResponse.status == 1) {
                            SaveUtil.token = loginResponse.token
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "请求验证码登录 meg:" + meg)
                    }
                })
    }

    /**
     * Sends mobile and app_id as query strings. A failure is only logged, so the button stays
     * enabled and the user can tap again.
     */
    private fun requestValidation() {
        val map = HashMap<String, String>()
        map["mobile"] = etPhone.text.toString().trim()
        map["app_id"] = "173"
        OkHttpUtils.getInstance()
            .getJson(ApiConfig.requestValidation, map, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "请求获取验证码 data:" + data)
                    var response =
                        Gson().fromJson(data.toString(), ValidationResponse::class.java)
                    response?.let {
                        // Only a reply whose msg_id passes isNotNull stores the id and starts the
                        // countdown.
                        if (response.msg_id.isNotNull()) {
                            msg_id = response.msg_id
                            time?.start()
                            toast(this@LoginActivity, "获取验证码")
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "请求获取验证码meg:" + meg)
                }
            })

    }

    /**
     * The agreement state is the checkmark's visibility, so anything that hides ivSelect also
     * withdraws consent.
     */
    private fun checkSelect(): Boolean {
        return ivSelect.visibility == View.VISIBLE
    }

    /**
     * An inner class so that its callbacks can reach the activity's tvValidation view.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Only clickability is turned off during ticks; onFinish turns it back on and sets
            // isEnabled as well.
            tvValidation.isClickable = false
            // Integer division drops the fraction, so 42,500 ms remaining shows 重发(42).
            tvValidation.text = "重发(" + millisUntilFinished / 1000 + ")"
        }

    }

    /**
     * 从APPLICATION标签里读取渠道参数值
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getChannelName(): String {
        var applicationInfo: ApplicationInfo
        // Stays empty when the meta-data bundle or the UMENG_CHANNEL key is missing, and an empty
        // string is what gets sent.
        var channelName = ""
        try {
            val packageManager = packageManager
            if (packageManager != null) {
                applicationInfo = packageManager
                    .getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA
                    )
                if (applicationInfo.metaData != null) {
                    // getString yields null for a missing key, and the let then keeps the empty
                    // default.
                    applicationInfo.metaData.getString("UMENG_CHANNEL")?.let { channelName = it }
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channelName
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d(TAG, "您按的键是：" + keyCode)
        // Returning false without calling super skips the framework's Back tracking, so pressing
        // Back does not close this screen on the key-event path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}

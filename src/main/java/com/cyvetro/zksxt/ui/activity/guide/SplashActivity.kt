/*
 * Opens the app by posting app_id to the open-time endpoint, waiting the returned delay, or three
 * seconds when data is null or the request fails, and then routing. Routing reads SaveUtil: when
 * getPrivate returns true a service dialog decides between login and closing, otherwise the stored
 * token picks home or login. requestChannel and requestUserDetail form a second route where a
 * channel status and the user's login count choose between the VIP page and home, falling back to
 * home on null data or errors. Each branch that starts another screen also finishes this one, so
 * back does not return to the splash.
 */
package com.cyvetro.zksxt.ui.activity.guide

import android.content.Intent
import android.os.Handler
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.ChannelBean
import com.cyvetro.zksxt.bean.UserDetailBean
import com.cyvetro.zksxt.bean.VipSetBean
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.ui.activity.login.LoginActivity
import com.cyvetro.zksxt.ui.view.ServiceDialog
import com.cyvetro.zksxt.utils.APKVersionCodeUtils
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.isNotNull
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {

        // This is the only entry into the splash flow; initView and start stay empty.
        getTime()
    }

    /**
     * 获取延时时间
     */
    private fun getTime() {
        val json = JSONObject()
        json.put("app_id", 173)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val result = Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)

                // open_time is multiplied by 1000 for postDelayed, so an open_time of 2 waits 2000
                // ms; a null data field falls back to 3000 ms.
                var time = if (result.data != null) (result.data.open_time * 1000).toLong() else 3 * 1000L

                // Routing waits until the delay ends, so the splash stays visible for that whole
                // time.
                Handler().postDelayed({
                    checkServicePrivate()
                }, time)
            }

            override fun onError(meg: String?) {
                // A failed request gets the same three second wait as a null data field.
                intentTime()
            }
        })
    }

    private fun intentTime() {
        Handler().postDelayed({
            checkServicePrivate()
        }, 3000)
    }

    /**
     * 是否同意服务协议
     */
    private fun checkServicePrivate() {
        // The dialog is shown only when getPrivate is true; agreeing stores setPrivate(true) and
        // opens login, cancelling closes the splash.
        if (SaveUtil.getPrivate()) {
            ServiceDialog(this@SplashActivity)
                .builder()
                .setOnClickItemListener(object : ServiceDialog.OnClickItemListener {
                    override fun onItemClick() {
                        SaveUtil.setPrivate(true)
                        // Agreeing always leads to login here, even if a token is already stored.
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                        finish()
                    }
                })
                .setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                    override fun onCancelClick() {
                        // Cancelling finishes the splash without starting any other screen.
                        finish()
                    }
                })
                .show()
        } else if (!SaveUtil.token.isNotNull()) {
            // Reached only when getPrivate is false; a token that isNotNull rejects goes to login,
            // and any other token goes to home.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()

        }
    }

    /**
     * Starts home and finishes the splash, the same pair of calls that each home branch in this
     * file repeats inline.
     */
    private fun gotoHome() {
        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
        finish()
    }

    override fun initView() {
    }

    override fun start() {

    }

    /**
     * Sends the user to the VIP page only when member_time is null, login_num is at most loginNum
     * and is_tourist is not 1; with loginNum 3, login_num 2 and no member_time, VIP opens.
     */
    private fun requestUserDetail(loginNum: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)

        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val result = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (result.data == null) {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                if (result.data.member_time==null
                    && result.data.login_num <= loginNum && result.data.is_tourist != 1) {

                    val intent = Intent(this@SplashActivity, VipActivity::class.java)
                    // Adds a string extra named login with the value login to the VIP intent.
                    intent.putExtra("login", "login")
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            // A network error does not stop the user: they go straight to home.
            override fun onError(meg: String?) {
                val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

    }

    /**
     * Posts the token, app_id and the build flavor as code, then routes on the status of the first
     * channel entry.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 173)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val result = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (result.data == null) {
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                // Only element 0 is read, so data must hold at least one entry; status -1 goes
                // home, 1 passes statusNum to requestUserDetail as the login threshold, and any
                // other value starts nothing.
                when (result.data[0].status) {
                    -1 -> {
                        //关闭，直接进入首页
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    1 -> {
                        //显示
                        requestUserDetail(result.data[0].statusNum)
                    }
                }

            }

            override fun onError(meg: String?) {
                val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

}

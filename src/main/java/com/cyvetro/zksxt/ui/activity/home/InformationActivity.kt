/*
 * Shows the account screen for the stored session. On every resume it posts the token to the
 * user-detail endpoint and fills the avatar, ID, name and phone views from the reply, keeping the
 * returned id in userId. The rows open the name editor, privacy, user-agreement and
 * customer-service screens. The cancellation row works only while a token is stored: it asks for
 * confirmation, then posts token and userId to the logout endpoint. On status 1 it opens login,
 * clears the token, resets the header views and finishes.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.base.BaseApplication
import com.cyvetro.zksxt.bean.UserDetailBean
import com.cyvetro.zksxt.bean.UserEdit
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.CustomerServiceActivity
import com.cyvetro.zksxt.ui.activity.agreement.ClauseActivity
import com.cyvetro.zksxt.ui.activity.agreement.PrivateActivity
import com.cyvetro.zksxt.ui.activity.login.LoginActivity
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.isNotNull
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.mumu.dialog.MMAlertDialog
import org.json.JSONObject

/**
 * 帐户信息
 */
class InformationActivity : BaseActivity() {
    /**
     * Holds the id from the latest user-detail reply. It stays 0 until such a reply with data
     * arrives, and requestLogout sends whatever value it holds at that moment.
     */
    private var userId: Int = 0
    override fun initView() {
        setTop("账户信息")
        // Swaps the toolbar back icon; the ?.let skips this when the view is not found in the
        // layout.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)
            ?.let { it.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back)) }

        //昵称
        findViewById<LinearLayout>(R.id.setName)?.click {
            // Each row handler below only starts its screen; none passes extras or waits for a
            // result.
            val intent = Intent(this, EditNameActivity::class.java)
            startActivity(intent)
        }
        //隐私协议
        findViewById<LinearLayout>(R.id.privacy)?.click {
            val intent = Intent(this, PrivateActivity::class.java)
            startActivity(intent)
        }
        //用户协议
        findViewById<LinearLayout>(R.id.user)?.click {
            val intent = Intent(this, ClauseActivity::class.java)
            startActivity(intent)
        }
        //客服
        findViewById<LinearLayout>(R.id.customer)?.click {
            val intent = Intent(this, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        //注销
        findViewById<LinearLayout>(R.id.cancellation)?.click {
            // With no stored token the row does nothing: no dialog and no request.
            if (SaveUtil.token != null) {
                // Only the last listener, the one for the confirm label, calls requestLogout; the
                // first just closes the dialog.
                MMAlertDialog.showDialog(this,
                    "提示",
                    "是否要注销当前账号？",
                    "取消",
                    "确定",
                    false,
                    { dialog, _ -> dialog.dismiss() },
                    { dialog, _ ->
                        requestLogout()
                        // The dialog closes right after the request is queued, not after its
                        // reply, so a failed logout leaves the user on this screen with no
                        // message.
                        dialog.dismiss()
                    })
            }
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Calling start on each resume refreshes the details whenever the user comes back, for
        // example from EditNameActivity after a name change.
        start()
    }

    /**
     * Sends the token and userId as JSON, so the logout targets the id loaded by the last
     * successful start call.
     */
    private fun requestLogout() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        Logger.d("test", "注销账户 id:$userId")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:$data")
                    val userEdit = Gson().fromJson(
                        data.toString(), UserEdit::class.java
                    )
                    // Only status 1 counts as success; any other status leaves the token, the
                    // views and this screen as they are.
                    if (userEdit.status == 1) {
                        startActivity(Intent(this@InformationActivity, LoginActivity::class.java))
                        // The token is cleared after LoginActivity is started, so anything that
                        // reads SaveUtil.token from then on sees null.
                        SaveUtil.token = null
                        // Resets the avatar and labels to the signed-out defaults before finish
                        // closes this screen.
                        Glide
                            .with(BaseApplication.mContext)
                            .load(R.drawable.img_headview_default)
                            .into(findViewById<RoundedImageView>(R.id.head_view))
                        findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                        findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                        finish()
                    }
                }

                // A failed request is only logged; the token stays stored and the screen stays
                // open.
                override fun onError(meg: String?) {
                    Logger.d("test", "注销账户 meg:$meg")
                }
            })
    }

    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        Logger.d("test", "用户详情 name:$content")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userEdit = Gson().fromJson(
                        data.toString(), UserEdit::class.java
                    )
                    // The name label is updated only when the server reports status 1 and a token
                    // is still stored.
                    if (userEdit.status == 1) {
                        if (SaveUtil.token.isNotNull()){
                            findViewById<TextView>(R.id.tvName)?.text = content
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    /**
     * Posts only the token. A reply whose data is null changes no views and leaves userId
     * unchanged.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 request")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userDetailBean = Gson().fromJson(
                        data.toString(), UserDetailBean::class.java
                    )
                    // All fields are read from the same data object, so one reply fills every view
                    // together.
                    if (userDetailBean.data != null) {
                        Glide
                            .with(BaseApplication.mContext)
                            .load(userDetailBean.data.avatar)
                            .into(findViewById<RoundedImageView>(R.id.head_view))
                        findViewById<TextView>(R.id.tvID)?.text = "用户ID：${userDetailBean.data.id}"
                        findViewById<TextView>(R.id.tvName)?.text = userDetailBean.data.name
                        findViewById<TextView>(R.id.tvPhone).text = userDetailBean.data.mobile
                        // userId is set after the views are filled; it is the value a later
                        // cancellation sends.
                        userId = userDetailBean.data.id
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_information
    }
}

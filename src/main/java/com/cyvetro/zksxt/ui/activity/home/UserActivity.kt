/*
 * Builds the user profile screen: a three-column grid of menu entries, a membership row, and a
 * logout button. Each time the screen returns to the foreground, start() posts the saved token to
 * the user-detail endpoint. Its callback fills the avatar, name and membership line, and stores
 * userId. requestLogout sends that userId, so it stays 0 if start() has not yet succeeded. Both
 * logout and account deletion clear SaveUtil.token and reset the header views to their logged-out
 * text.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.base.BaseApplication
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.bean.UserDetailBean
import com.cyvetro.zksxt.bean.UserEdit
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.CustomerServiceActivity
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.activity.agreement.ClauseActivity
import com.cyvetro.zksxt.ui.activity.agreement.PrivateActivity
import com.cyvetro.zksxt.ui.activity.login.LoginActivity
import com.cyvetro.zksxt.ui.adapter.MineAdapter
import com.cyvetro.zksxt.ui.view.BaseDialog
import com.cyvetro.zksxt.utils.DateUtil
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.isNotNull
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONObject

/**
 * 用户
 */

class UserActivity : BaseActivity() {

    /**
     * Filled once in initData. The click listener matches on each entry's content text, so these
     * labels must equal the strings in the when branches exactly.
     */
    private val mList: MutableList<PublicBean> = mutableListOf()
    /**
     * Holds 0 until start() receives user data. requestLogout sends it as the account id.
     */
    private var userId: Int = 0

    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    /**
     * Re-fetching on every resume picks up changes made in screens opened from here, such as
     * account settings or VIP purchase.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    /**
     * Insertion order sets grid position: six entries over three columns give two rows, starting
     * with account settings and account deletion.
     */
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_account_set, "账户设置"))

        mList.add(PublicBean(R.drawable.img_mine_account_del, "注销账户"))


        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "意见反馈"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        val mAdapter = MineAdapter()
        // Three spans per row, so each entry takes one column.
        rvMine.layoutManager = GridLayoutManager(this@UserActivity, 3)
        mAdapter.setList(mList)
        rvMine.adapter = mAdapter

        lvInformation.click {
            //会员
            startActivity(Intent(this@UserActivity, VipActivity::class.java))
        }


        // Dispatch is by label, not index, so reordering initData keeps clicks working but
        // renaming a label silently disables its branch.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (mList[position].content) {
                "账户设置" -> {
                    //账户设置
                    startActivity(Intent(this@UserActivity, InformationActivity::class.java))
                }
                "联系客服" -> {
                    //联系我们
                    startActivity(Intent(this@UserActivity, CustomerServiceActivity::class.java))
                }
                "意见反馈" -> {
                    //反馈
                    startActivity(Intent(this@UserActivity, FeedbackActivity::class.java))
                }
                "用户协议" -> {
                    //用户协议
                    startActivity(Intent(this@UserActivity, ClauseActivity::class.java))
                }
                "隐私协议" -> {
                    //隐私协议
                    startActivity(Intent(this@UserActivity, PrivateActivity::class.java))
                }
                "注销账户" -> {
                    // With no saved token the click does nothing; otherwise confirming the dialog
                    // runs requestLogout.
                    if (SaveUtil.token != null) {
                        BaseDialog.create(
                            this@UserActivity, "是否删除当前帐户", "",
                            "确定", { requestLogout() }, "取消", null, true,
                            true, false
                        ).show()
                    }

                }
                "会员专属权益"->{
                    //开通vip
                    startActivity(Intent(this@UserActivity, VipActivity::class.java))
                }
            }
        }

        // This logout is local only: no request is sent, and the token is simply dropped once the
        // dialog is confirmed.
        logout.click {
            if (SaveUtil.token != null) {
                BaseDialog.create(
                    this@UserActivity, "是否退出当前帐户", "",
                    "确定",
                    {
                        //退出登录
                        SaveUtil.token = null
                        // Resets the header immediately so this screen shows logged-out state even
                        // if the user comes back from login without signing in.
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(head_view)
                        tvName?.text = "用户名称：暂未登录"
                        tvTime?.text = "升级VIP，享受更多专属特权"

                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // LoginActivity in the task instead of stacking a new one on top.
                        startActivity(
                            Intent(
                                this@UserActivity,
                                LoginActivity::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                    }, "取消", null, true, true, false
                ).show()
            }
        }

    }

    //注销用户
    private fun requestLogout() {
        // Request body is {token, id}; id comes from the last successful start().
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        // token is masked in the log output
        Logger.d("test", "注销账户 json:" + JSONObject(json.toString()).put("token", "***"))
        // The masking in the log applies to a reparsed copy, so the json sent here still carries
        // the real token.
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLogout,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "注销账户 data:$data")
                    val userEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // Only status 1 counts as success. Any other status leaves the session and
                    // views untouched without a message.
                    if (userEdit.status == 1) {
                        startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(head_view)
                        tvName?.text = "昵称：暂未登录"
                        tvTime?.text = "升级VIP，享受更多专属特权"
                    }

                }

                // Failures are only logged; the account and UI stay as they were.
                override fun onError(meg: String?) {
                    Logger.d("test", "注销账户 meg:$meg")
                }

            })
    }


    //修改用户名称
    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        // With org.json, putting a null value removes the key, so the body carries only token and
        // name.
        json.put("avatar", null)
        // token is masked in the log output
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserEdit,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (userEdit.status == 1) {
                        // Updates the name only if the user is still logged in when the response
                        // arrives, for example not logged out meanwhile.
                        if (SaveUtil.token.isNotNull()) {
                            tvName?.text = "昵称：$content"
                        }
                    }

                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }

            })
    }

    /**
     * Called from onResume. A null token is still posted, and the handling of that case is left to
     * the server response.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        // token is masked in the log output
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).put("token", "***"))
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userDetailBean =
                        Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // No data, such as when not logged in, leaves the header exactly as it was.
                    if (userDetailBean.data == null) {
                        return
                    }

                    Glide.with(BaseApplication.mContext).load(userDetailBean.data.avatar).into(head_view)
                    tvName?.text = "昵称：${userDetailBean.data.name}"
                    userId = userDetailBean.data.id
                    // Type 7 is a per-use membership, so the remaining count is shown instead of
                    // an expiry time.
                    if (userDetailBean.data.member_type == 7) {
                        //次数会员
                        tvTime?.text = "还剩${userDetailBean.data.remain_num}次使用次数"
                    } else {
                        // member_time is in seconds; multiplying by 1000L gives milliseconds as a
                        // Long. For example, 60 becomes "60000" before DateUtil formats it.
                        if (userDetailBean.data.member_time != null) {
                            //有过会员
                            tvTime?.text =
                                DateUtil.TimeYMDHM((userDetailBean.data.member_time.toInt() * 1000L).toString())
                        } else {
                            //无会员
                            tvTime?.text = "升级VIP，享受更多专属特权"
                        }
                    }

                }

                // Errors are only logged, so the previously shown profile values remain.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }

            })
    }


}

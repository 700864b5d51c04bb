/*
 * The "mine" tab shows a fixed six-entry menu in a RecyclerView and routes each tap, by the
 * entry's label text, either to an activity or to a confirmation dialog. On every resume it posts
 * the stored token to the user-detail endpoint and fills in the avatar, nickname and membership
 * line from the reply. It also keeps the returned user id, which the account-deletion request
 * sends later. Logging out and a successful deletion both clear SaveUtil.token, reset the header
 * views and open LoginActivity.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseApplication
import com.cyvetro.zksxt.base.BaseFragment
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
import com.cyvetro.zksxt.utils.APKVersionCodeUtils
import com.cyvetro.zksxt.utils.DateUtil
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.OkHttpUtils.HttpCallBack
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.isNotNull
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import org.json.JSONObject

class Home4Fragment : BaseFragment() {
    /**
     * Menu entries in display order; the click handler reads them by adapter position, so this
     * list and the adapter's list must stay in the same order.
     */
    private val mList: MutableList<PublicBean> = ArrayList()

    /**
     * Each label string here is matched literally in initView's click handler, so renaming an
     * entry means changing the matching branch too, or the tap does nothing.
     */
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_account_set,"账户设置"))
        mList.add(PublicBean(R.drawable.img_mine_phone,"联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete,"意见反馈"))
        mList.add(PublicBean(R.drawable.img_mine_private,"隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register,"用户协议"))
        mList.add(PublicBean(R.drawable.img_mine_account_del, "注销账户"))
    }

    /**
     * Refreshes the header from the server every time the fragment is resumed, not only when it is
     * first created.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

     @SuppressLint("SetTextI18n")
     override fun initView() {
        // Tapping the header row goes to the membership screen.
        requireView().findViewById<LinearLayout>(R.id.lvInformation).click{
            startActivity(
                Intent(activity, VipActivity::class.java)
            )
        }
        initClick()
        requireView().findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(context)
        val mMineAdapter = MineAdapter()
        mMineAdapter.setList(mList)
        requireView().findViewById<RecyclerView>(R.id.rvMine).adapter = mMineAdapter
        // Position i indexes mList directly, and the branch is chosen by comparing the entry's
        // content string against fixed labels.
        mMineAdapter.setOnItemClickListener(OnItemClickListener { _, _, i ->
            val mPublicBean = mList[i]
            if (mPublicBean.content =="账户设置"){
                startActivity(Intent(activity, InformationActivity::class.java))
            }else if (mPublicBean.content =="会员专属权益"){
                startActivity(Intent(activity, VipActivity::class.java))
            }else if (mPublicBean.content =="退出账户"){
                // Confirming only clears the local token and resets the header, with no server
                // call, then opens login with FLAG_ACTIVITY_CLEAR_TOP.
                MMAlertDialog.showDialog(
                    activity,
                    "提示",
                    "是否要退出当前账号？",
                    "取消",
                    "退出",
                    false,
                    { dialog, _ -> dialog.dismiss() }
                ) { dialog, _ ->
                    SaveUtil.token =null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(requireView().findViewById(R.id.head_view))
                    view?.findViewById<TextView>(R.id.tvName)?.text ="昵称：暂未登录"
                    view?.findViewById<TextView>(R.id.tvTime)?.text ="会员有效期：暂无开通会员"
                    startActivity(
                        Intent(
                            activity,
                            LoginActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                    dialog.dismiss()
                }
            }else if (mPublicBean.content =="注销账户"){
                // The dialog is dismissed straight after the request is sent; the deletion result
                // only shows up later, in requestLogout's callback.
                MMAlertDialog.showDialog(
                    activity,
                    "提示",
                    "是否要注销当前账号？",
                    "取消",
                    "确定",
                    false,
                    { dialog, _ -> dialog.dismiss() }
                ) { dialog, _ ->
                    requestLogout()
                    dialog.dismiss()
                }
            }else if (mPublicBean.content =="意见反馈"){
                startActivity(Intent(activity, FeedbackActivity::class.java))
            }else if (mPublicBean.content =="隐私协议"){
                startActivity(Intent(activity, PrivateActivity::class.java))
            }else if (mPublicBean.content =="用户协议"){
                startActivity(Intent(activity, ClauseActivity::class.java))
            }else if (mPublicBean.content =="联系客服"){
                startActivity(Intent(activity, CustomerServiceActivity::class.java))
            }
        })
    }

    /**
     * Holds 0 until start() receives user details; requestLogout sends whatever value is here at
     * that moment.
     */
    private var userId =0

    private fun initClick() {
        // The logout icon does nothing without a token, while the menu's logout branch shows its
        // dialog with no such check.
        requireView().findViewById<ImageView>(R.id.logout).click {
            if (SaveUtil.token!=null) {
                MMAlertDialog.showDialog(
                    activity,
                    "提示",
                    "是否要退出当前账号？",
                    "取消",
                    "退出",
                    false,
                    { dialog, _ -> dialog.dismiss() }
                ) { dialog, _ ->
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                        .into(requireView().findViewById(R.id.head_view))
                    view?.findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                    view?.findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                    startActivity(
                        Intent(
                            activity,
                            LoginActivity::class.java
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                    dialog.dismiss()
                }
            }
        }
        // Shows the app's version name after the "V" prefix, read through the hosting activity.
        requireView().findViewById<TextView>(R.id.edition).text = "版本号:V"+APKVersionCodeUtils.getVerName(activity)
    }

    /**
     * Sends the token and the cached userId to the deletion endpoint; nothing local changes unless
     * the reply's status is 1.
     */
    private fun requestLogout() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id",userId)
        Logger.d("test","注销账户 id:$userId")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout, json.toString(), object : HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","注销账户 data:$data")
                val mBean = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (mBean.status != 1)
                    return
                // On success, login is opened first, without CLEAR_TOP, and only then is the token
                // cleared and the header reset. The time line gets the upgrade prompt rather than
                // the logged-out membership text.
                startActivity(Intent(activity, LoginActivity::class.java))
                SaveUtil.token =null
                Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(requireView().findViewById(R.id.head_view))
                view?.findViewById<TextView>(R.id.tvName)?.text ="昵称：暂未登录"
                view?.findViewById<TextView>(R.id.tvTime)?.text ="升级VIP，享受更多专属特权"
            }

            override fun onError(meg: String?) {
                Logger.d("test","注销账户 meg:$meg")
            }
        })
    }

    /**
     * Posts a new nickname; because org.json's put with a null value removes the key, the body
     * carries only token and name, with no avatar field.
     */
    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name",content)
        json.put("avatar",null)
        Logger.d("test","用户详情 name:$content")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","用户详情 data:$data")
                val mBean = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (mBean.status != 1)
                    return
                // Rechecks the token so that a reply arriving after logout does not overwrite the
                // logged-out nickname text.
                if (SaveUtil.token.isNotNull()){
                    view?.findViewById<TextView>(R.id.tvName)?.text ="昵称："+content
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test","用户详情 meg:$meg")
            }
        })
    }

    /**
     * Posts the current token, which may be null, and leaves every view as it is when the reply
     * has no data object.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","用户详情 data:$data")
                val mBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // A reply without data, such as when no one is logged in, keeps whatever the
                // header already shows.
                if (mBean.data==null)
                    return
                Glide.with(BaseApplication.mContext).load(mBean.data.avatar).into(requireView().findViewById(R.id.head_view))
                view?.findViewById<TextView>(R.id.tvName)?.text ="昵称："+mBean.data.name
               // This cached id is the only source of the id field that requestLogout sends.
               userId = mBean.data.id
                // Member type 7 is counted in remaining uses instead of an expiry time
                if (mBean.data.member_type==7){
                    // Type 7 takes priority, so the remaining-use count is shown even when
                    // member_time is also present.
                    view?.findViewById<TextView>(R.id.tvTime)?.text ="还剩${mBean.data.remain_num}次使用次数"
                }else if (mBean.data.member_time!=null){
                    // member_time is in seconds
                    view?.findViewById<TextView>(R.id.tvTime)?.text =
                        DateUtil.TimeYMDHM((mBean.data.member_time.toInt() * 1000L).toString())
                }else{
                    // This is reached only when the member type isn't 7 and member_time is null.
                    // In the branch above, member_time seconds are turned into milliseconds with a
                    // Long multiply, e.g. "86400" becomes "86400000", before DateUtil formats
                    // them.
                    view?.findViewById<TextView>(R.id.tvTime)?.text ="升级VIP，享受更多专属特权"
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test","用户详情 meg:$meg")
            }
        })
    }

    /**
     * The layout must contain lvInformation, rvMine, logout, edition, head_view, tvName and
     * tvTime, since every lookup here goes through requireView() or view.
     */
    override fun layoutId(): Int = R.layout.layout_home_4

    companion object {
        /**
         * Creates the fragment with no arguments; everything it shows comes from initData and the
         * server reply in start().
         */
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }
}

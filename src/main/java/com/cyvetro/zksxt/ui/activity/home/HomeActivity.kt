/*
 * Hosts the home screen: two fixed fragments in a non-swipeable ViewPager, switched by a bottom
 * RadioGroup, plus a slide-in drawer with the user header and a menu list. The tab listener and
 * the page listener keep each other in step: a tab check moves the pager, and a page change checks
 * the matching tab. Each of the two requestUserDetail overloads posts the saved token to the user
 * detail endpoint. The no-argument overload fills the drawer header. The other runs only when
 * requestChannel finds an active first channel entry, and it may open VipActivity for non-members.
 * onActivityResult forwards results to the first fragment and can jump to the second page.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.base.BaseApplication
import com.cyvetro.zksxt.bean.ChannelBean
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.bean.UserDetailBean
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
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog
import kotlinx.android.synthetic.main.activity_home.*
import org.json.JSONObject

class HomeActivity : BaseActivity() {
    private lateinit var fragments: ArrayList<Fragment>
    private lateinit var titleList: ArrayList<String>
    private lateinit var viewPager: ViewPager
    private lateinit var mTabRadioGroup: RadioGroup
    private var bottomList: List<String>? = null
    /**
     * Index of the page last reported by the page listener's onPageSelected.
     */
    private var pos = 0
    /**
     * Copied from the user detail response's id each time the no-argument requestUserDetail
     * succeeds.
     */
    private var userId=0
    private val mList = ArrayList<PublicBean>()

    /**
     * These are the exact instances the pager adapter returns, so the pager and onActivityResult
     * both reach the same first fragment.
     */
    private var home1Fragment: Home1Fragment = Home1Fragment.newInstance()
    private var home2Fragment: Home2Fragment = Home2Fragment.newInstance()

    private var home4Fragment: Home4Fragment = Home4Fragment.newInstance()

    @RequiresApi(21)
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Fades this screen in and the previous one out instead of using the default window
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }

    override fun layoutId(): Int {
        return R.layout.activity_home
    }

    override fun initData() {
        requestMember()
        // Asked once per screen, not on resume: leaving the VIP screen that it opens would reopen it.
        requestChannel()

        toolbar_title.text = ""
        set_up.visibility = View.VISIBLE
        go_vip.visibility = View.VISIBLE

        // The drawer is made visible and slides in over 100 ms.
        set_up.click {
            userLin.visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInLeft).duration(100).playOn(userLin)
        }
        // This only animates the drawer off to the left; its visibility is left as VISIBLE.
        item.click {
            YoYo.with(Techniques.SlideOutLeft).duration(100).playOn(userLin)
        }
        home_bg_bottom.click {
            startActivity(Intent(this, VipActivity::class.java))

        }
        go_vip.click {
            startActivity(Intent(this, VipActivity::class.java))

        }

        // Entries appear in this order. The click handler matches on these label texts, so a label
        // must equal a when branch exactly to do anything.
        mList.add(PublicBean(R.drawable.img_mine_account_set, "账户设置"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "意见反馈"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
        mList.add(PublicBean(R.drawable.img_mine_account_del, "退出账户"))


        rvMine.layoutManager = LinearLayoutManager(this)
        val adapter = MineAdapter()
        adapter.setList(mList)
        rvMine.adapter = adapter

        // The position i indexes mList, so this relies on the adapter holding the same list in the
        // same order.
        adapter.setOnItemClickListener { _, _, i ->
            when (mList[i].content) {
                "会员专属权益" -> {
                    startActivity(Intent(this, VipActivity::class.java))
                }
                "意见反馈" -> {
                    startActivity(Intent(this, FeedbackActivity::class.java))
                }
                "账户设置" -> {
                    startActivity(Intent(this, InformationActivity::class.java))
                }
                "退出账户" -> {
                    // Cancel only closes the dialog. Confirm clears the token, resets the drawer
                    // header to logged-out placeholders and opens the login screen.
                    MMAlertDialog.showDialog(
                        this, "提示", "是否要退出当前账号？",
                        "取消", "退出",
                        false,
                        { dialog, which ->
                            dialog.dismiss()
                        }, { dialog, index ->
                            SaveUtil.token = null
                            Glide.with(BaseApplication.mContext)
                                .load(R.drawable.img_headview_default).into(head_view)
                            tvName?.text = "昵称：暂未登录"
                            tvTime?.text = "会员有效期：暂无开通会员"
                            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                            // LoginActivity in the task before showing it.
                            startActivity(
                                Intent(
                                    this,
                                    LoginActivity::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                                //清空队列中已经存在的该Activity
                            )
                            dialog.dismiss()

                        }

                    )


                }
                "注销账户" -> {
                    MMAlertDialog.showDialog(
                        this, "提示", "是否要注销当前账号？",
                        "取消", "确定",
                        false,
                        { dialog, which ->
                            dialog.dismiss()
                        }, { dialog, which ->
                            dialog.dismiss()
                        }
                    )
                }
                "联系客服" -> {
                    startActivity(Intent(this, CustomerServiceActivity::class.java))
                }
                "用户协议" -> {
                    startActivity(Intent(this, ClauseActivity::class.java))
                }
                "隐私协议" -> {
                    startActivity(Intent(this, PrivateActivity::class.java))
                }
            }
        }


    }

    /**
     * The drawer header is filled from the response. If the response's data is null, the method
     * returns early and the header keeps its previous values.
     */
    private fun requestUserDetail() {
        val jso = JSONObject()
        jso.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, jso.toString(), object :
                OkHttpUtils.HttpCallBack {


                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        if (bean.data==null){
                            return
                        }
                        Glide.with(BaseApplication.mContext).load(bean.data.avatar)
                            .into(head_view)

                        tvName?.text = "昵称：${bean.data.name}"
                        userId = bean.data.id
                        // Members of type 7 see a remaining-use count instead of an expiry time.
                        if (bean.data.member_type == 7) {
                            tvTime?.text = "还剩${bean.data.remain_num}次使用次数"
                        } else {
                            if (bean.data.member_time != null) {
                                // member_time is treated as seconds and multiplied by 1000 before
                                // formatting. For example, 1700000000 becomes 1700000000000, and
                                // the string form of that value is passed to DateUtil.TimeYMDHM.
                                tvTime?.text =
                                    DateUtil.TimeYMDHM((bean.data.member_time * 1000L).toString())
                            } else {
                                tvTime?.text = "升级VIP，享受更多专属特权"
                            }
                        }


                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }
            })
    }

    /**
     * User detail is requested on every resume, so the drawer header refreshes after returning from
     * the login or VIP screens.
     */
    override fun onResume() {
        super.onResume()
        requestMember()
        requestUserDetail()

    }

    /**
     * The parameter i is the login-count threshold taken from the channel response's statusNum.
     */
    private fun requestUserDetail(i: Int) {
        val jso = JSONObject()
        jso.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, jso.toString(), object :
                OkHttpUtils.HttpCallBack {


                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (bean.data != null) {
                        // With no member_time and an is_tourist value other than 1, the VIP screen
                        // opens once login_num is at most i. For example, with i = 3, a login_num
                        // of 3 opens VipActivity with the "login" extra, while a login_num of 4
                        // does nothing.
                        if (bean.data.member_time == null) {
                            //不是会员
                            if (bean.data.login_num > i) {

                            } else {
                                if (bean.data.is_tourist != 1){
                                    val intent = Intent(this@HomeActivity, VipActivity::class.java)
                                    intent.putExtra("login", "login")
                                    startActivity(intent)
                                }
                            }

                        }
                    }


                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
    了解渠道
     */
    private fun requestChannel() {
        // The request sends the saved token, a fixed app_id and the build flavor as the channel
        // code.
        val jso = JSONObject()
        jso.put("token", SaveUtil.token)
        jso.put("app_id", 173)
        jso.put("code", APKVersionCodeUtils.getFlavor())

        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel, jso.toString(), object :
                OkHttpUtils.HttpCallBack {


                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)

                    // Only the first entry of the returned list is checked. A status of 1 passes
                    // that entry's statusNum to the threshold check, and an empty or null list
                    // does nothing.
                    if (!bean.data.isNullOrEmpty()) {
                        if (bean.data[0].status == 1) {
                            requestUserDetail(bean.data[0].statusNum)
                        }
                    }
                }

                override fun onError(meg: String?) {
                }
            })

    }

    override fun initView() {
        titleList = ArrayList()
        titleList.add("")
        titleList.add("")
        fragments = ArrayList()
        // The fragments list holds exactly two entries, so the pager shows two pages and getCount
        // returns 2.
        fragments.add(home1Fragment)
        fragments.add(home2Fragment)
        mTabRadioGroup =
            findViewById(R.id.tabs_rg)
        viewPager =
            findViewById(R.id.vp2_fragment)

        //设置RadioGroup选中时的滑动事件监听器
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        // Swiping is turned off on the pager, so pages change through the tabs or through code.
        vp2_fragment.setNoScroll(true)
        viewPager.adapter = MainPagerAdapter()
        //预加载全部页面
        viewPager.offscreenPageLimit = fragments.size
        //设置ViewPager的页面改变监听器-用于viewpager状态改变时切换底部按钮的选中状态
        viewPager.addOnPageChangeListener(mPageChangeListener)

    }

    override fun onDestroy() {
        super.onDestroy()
        //释放页面改变监听器
        viewPager.removeOnPageChangeListener(mPageChangeListener)
    }

    /**
     * RadioGroup选中时的滑动事件监听器
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
        val childCount = radioGroup.childCount
        // The loop walks the children in order until one's id equals checkedId. For example, with
        // two children where the second is checked, i reaches 2 and the pager moves to page 1. If
        // no child matches, the loop stops after childCount checks without moving.
        if (childCount > 0) {
            var i = 0
            while (true) {
                val childID = ++i
                if (radioGroup.getChildAt(i - 1).id == checkedId) {
                    //根据选中的checkId，切换到对应的page
                    viewPager.currentItem = i - 1
                    when (i - 1) {
                        0 -> toolbar.visibility = View.VISIBLE
                        1 -> toolbar.visibility = View.VISIBLE
                    }
                    break
                }
                // childID equals the number of children checked so far, so reaching childCount
                // ends the search.
                if (childID >= childCount) {
                    break
                }
            }
        }
    }


    inner class MainPagerAdapter :
        FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Positions beyond 1 fall back to the first fragment.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> home1Fragment
                1 -> home2Fragment
                else -> home1Fragment
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Leaving this empty keeps each page's fragment attached when it goes off screen.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            //重写销毁超过缓存对的Item项，防止适配器移除未显示的Item
        }

    }


    /**
     * ViewPager页面改变监听器
     */
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        // Both titleList entries are empty strings, so the toolbar title is cleared on every page
        // change.
        override fun onPageSelected(position: Int) {
            pos = position
            toolbar_title.text = titleList[position]

            //radioGroup去选中对应的页面按钮
            val childAt = mTabRadioGroup.getChildAt(position) as RadioButton
            // The tab order must match the page order, since the child at the page position is
            // cast to RadioButton. Checking a button that is already checked raises no new check
            // event, so this does not bounce back into the tab listener.
            childAt.isChecked = true
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }


    override fun start() {
    }

    companion object {
        const val REQ_CODE_INIT_API_KEY = 666
    }

    /**
     * Every result is forwarded to the first fragment, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        home1Fragment.onActivityResult(requestCode, resultCode, data)
        // A result code of 1 with non-null data switches to the second page. The page listener
        // then checks the second tab.
        if (data != null && resultCode == 1) {
            viewPager.currentItem = 1
        }
    }
}

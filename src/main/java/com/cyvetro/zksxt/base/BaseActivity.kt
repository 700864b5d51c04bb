/*
 * Base screen for the app. onCreate styles the status bar, inflates layoutId(), then calls the
 * subclass hooks in the fixed order initData, initView, start. It also provides toolbar setup,
 * window dimming, one loading dialog and one toast kept in fields, and toolbar loading and search
 * indicators. Two token-based requests refresh membership and remaining-count data in SaveUtil. On
 * each show, the old dialog or toast is dismissed or cancelled first, then a newly built one
 * replaces it.
 */
package com.cyvetro.zksxt.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.UploadVideoResponse
import com.cyvetro.zksxt.bean.UserDetailBean
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.utils.DensityUtil
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.MySharedPreferences
import com.cyvetro.zksxt.utils.ObjectOperateLock
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.StatusBarUtils
import com.google.gson.Gson
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast
import org.json.JSONObject

/**
 * 描述:     activity基类
 */
abstract class BaseActivity: AppCompatActivity(){

    /**
     * Simple name of the concrete subclass at runtime, so each screen logs under its own name.
     */
    val TAG: String = this::class.java.simpleName
    val pageSize=20

    /** 操作锁 */
    val operateLock: ObjectOperateLock by lazy { ObjectOperateLock() }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // A missing is_first_start entry defaults to true and counts as a first start. This method
        // only reads the flag and never writes it.
        val isFirst=MySharedPreferences.SharedPreferencesUtil.getInstance(this).
        getData("is_first_start",true) as Boolean
        if(isFirst){
            // On a first start, the screen height in pixels is handed to SaveUtil.setMaxSize.
            SaveUtil.setMaxSize(resources.displayMetrics.heightPixels)
        }

        //状态栏颜色适配
        StatusBarUtils.apply {
            setWindowStatusBarTitleColor(this@BaseActivity)
            setWindowStatusTransparent(this@BaseActivity)
        }
        // The layout must be set before the hooks run, so that initView and later findViewById
        // calls in setTop can find the inflated views.
        setContentView(layoutId())

        initData()
        initView()
        start()
        // The check runs after start(). A privateNum of 1 triggers setPrivateNum once this screen
        // is created.
        if(SaveUtil.privateNum==1){
            SaveUtil.setPrivateNum()
        }

    }


    /**
     * Resource id that onCreate passes to setContentView.
     */
    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    /** 导航栏 */
    @RequiresApi(21)
    open fun setTop(
        title:String,
        subTitle:Any?=null,
        isBack:(()->Unit)?={
            findViewById<ImageButton?>(R.id.toolbar_left_image_back)?.apply {
                // The default isBack lambda sets the back drawable and makes the button call
                // onBackPressed. Passing null leaves the button untouched, and a custom lambda
                // replaces both steps.
                this.setImageDrawable(ContextCompat.getDrawable(this@BaseActivity,R.drawable.write_back))

            }
            findViewById<ImageButton?>(R.id.toolbar_left_image_back)?.setOnClickListener { onBackPressed() }


        }

    ) {

        findViewById<TextView?>(R.id.toolbar_title)?.text=title
        findViewById<TextView?>(R.id.toolbar_title)?.isSelected=true

        // Except on small windows, the toolbar height becomes the status bar height plus 44dp in
        // pixels. For example, a 24px status bar with dip2px giving 88 yields 112px.
        if(!DensityUtil.isSmallWindow(this)){
            findViewById<Toolbar?>(R.id.toolbar)?.layoutParams?.apply {
                this.height=StatusBarUtils.getStatusBarHeight(this@BaseActivity)+
                        DensityUtil.dip2px(this@BaseActivity,44)
            }.apply {
                // Reassigning the edited params is what makes the toolbar take its new height.
                findViewById<Toolbar?>(R.id.toolbar)?.layoutParams=this
            }

        }

        isBack?.invoke()

        // The type of subTitle picks the slot. A String shows the text subtitle, an Int is used as
        // an image resource, and anything else, including null, hides both.
        when (subTitle) {
            is String -> {
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility=View.GONE
                findViewById<TextView?>(R.id.toolbar_subtitle)?.visibility=View.VISIBLE
                findViewById<TextView?>(R.id.toolbar_subtitle)?.text=subTitle
            }
            is Int -> {
                findViewById<TextView?>(R.id.toolbar_subtitle)?.visibility=View.GONE
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility=View.VISIBLE
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.setImageResource(subTitle)
            }
            else -> {
                findViewById<TextView?>(R.id.toolbar_subtitle)?.visibility=View.GONE
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility=View.GONE
            }
        }

    }

    /** 背景透明 */
    open fun bgAlpha(bgAlpha:Float){
        // Reads the attributes, sets alpha (meant to be 0.0 to 1.0), and writes them back. The
        // final assignment is what applies the change to the window.
        val lp = window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        window.attributes = lp
    }

    /** dialog */
    private var mmLoading: MMLoading? =null
    open fun showLoading(context: Context?){
        // If a dialog already exists it is dismissed first. Both branches then assign a newly
        // built dialog that has cancelable and cancel-outside turned off.
        mmLoading= mmLoading?.let {
            it.dismiss()
            MMLoading.Builder(context)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }?: kotlin.run {
            MMLoading.Builder(context)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }

        mmLoading!!.show()
    }
    /**
     * Same steps as the one-argument version, but with a message chosen by the caller.
     */
    open fun showLoading(context: Context?,msg:String?){
        mmLoading= mmLoading?.let {
            it.dismiss()
            MMLoading.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }?: kotlin.run {
            MMLoading.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }

        mmLoading!!.show()
    }
    open fun hideLoading(){
        // Only a dialog that is showing gets dismissed. The instance stays in the field until the
        // next showLoading replaces it.
        if(mmLoading?.isShowing == true){
            mmLoading?.dismiss()
        }
    }

    /** toast */
    private var mmToast: MMToast? =null
    open fun showToastSuccess(context: Context?,msg:String?){
        // Cancels the previous toast before building a success-styled one, so only the latest
        // message is visible.
        mmToast=mmToast?.let {
            it.cancel()
            MMToast.Builder(context)
                .setMessage(msg)
                .setSuccess(true)
                .create()
        }?: kotlin.run {
            MMToast.Builder(context)
                .setMessage(msg)
                .setSuccess(true)
                .create()
        }

        mmToast?.show()
    }

    open fun showToastFailure(context: Context?,msg:String?){
        // Failure variant: the same cancel-and-replace steps, built with setSuccess(false).
        mmToast=mmToast?.let {
            it.cancel()
            MMToast.Builder(context)
                .setMessage(msg)
                .setSuccess(false)
                .create()
        }?: kotlin.run {
            MMToast.Builder(context)
                .setMessage(msg)
                .setSuccess(false)
                .create()
        }

        mmToast?.show()
    }

    /** 导航栏的loading动画 */
    open fun showLoading1(){
        // Toolbar loading swaps the title for the loading image. isLoading reads that image's
        // visibility.
        findViewById<TextView?>(R.id.toolbar_title)?.visibility=View.GONE

        findViewById<ImageView?>(R.id.toolbar_loading)?.visibility=View.VISIBLE

    }

    open fun hideLoading1(){
        findViewById<TextView?>(R.id.toolbar_title)?.visibility=View.VISIBLE

        findViewById<ImageView?>(R.id.toolbar_loading)?.visibility=View.GONE
        // Stops any animation still running on the loading image once it is hidden.
        findViewById<ImageView?>(R.id.toolbar_loading)?.clearAnimation()

    }

    open fun isLoading():Boolean{
        // Returns false when the layout has no toolbar_loading view, because a null visibility
        // never equals VISIBLE.
        return findViewById<ImageView?>(R.id.toolbar_loading)?.visibility==View.VISIBLE

    }

    /** 搜索 */
    open fun showSearchLoading(){
        // Acts on the same image view that setTop fills for an Int subtitle. The matching hide
        // method shows it again.
        findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility=View.GONE
    }

    open fun hideSearchLoading(){
        findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility=View.VISIBLE
    }


    /**
     * Stays false until requestMember gets a reply that carries data.
     */
    var isMember=false
    fun requestMember(){
        // Posts the saved token. On success the result is stored in isMember and SaveUtil. On
        // error the message is only logged and isMember keeps its value.
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUser,JSONObject().apply {
            put("token",SaveUtil.token)
        }.toString(),object :OkHttpUtils.HttpCallBack{
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息 data:$data")
                    val res: UserDetailBean? =Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    res?.apply {
                        if (res.data != null) {
                            // Any member_type other than 1 counts as a member. For example, 1
                            // gives false and 2 gives true.
                            isMember=(res.data.member_type!=1)
                            SaveUtil.setMember(res.data.member_type)
                            SaveUtil.setRemainNum(res.data.remain_num)
                            Logger.d("test", "用户信息 data:${isMember}")
                        }
                    }

                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")

                }
            })
    }

    fun upRemainNum(){
        // Posts the saved token to ApiConfig.upRemainNum. The reply is parsed and logged together
        // with the current isMember, and no field is changed.
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.upRemainNum,JSONObject().apply {
                put("token",SaveUtil.token)
            }.toString(),object :OkHttpUtils.HttpCallBack{
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "upRemainNum +++++++++++++data:$data")
                    val res: UploadVideoResponse? =Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                    res?.apply {
                        Logger.d("test", "upRemainNum ++++++++++++data:${isMember}")

                    }
                }

                // Failures are only logged; there is no retry and nothing is shown to the user.
                override fun onError(meg: String?) {
                    Logger.d("test", "upRemainNum++++++++ meg:$meg")
                }
            })
    }



}

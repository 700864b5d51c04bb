package com.cyvetro.zksxt.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.VipListResponse
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.home.HomeActivity
import com.cyvetro.zksxt.ui.adapter.VipPriceAdapter
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_vip.*
import org.json.JSONObject

/**
 * 会员购买: lists the API's plans; a plan is paid through Alipay on an order string from the API.
 * Opened with extra "login" (end of splash/login, whose callers finish themselves), leaving goes on
 * to HomeActivity.
 */
class VipActivity : BaseActivity() {

    private val adapter = VipPriceAdapter()

    /** the plan that 开通会员 buys */
    private var selected = 0

    override fun layoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initData() {
    }

    override fun initView() {
        setTop("开通会员")
        rvVip.layoutManager = LinearLayoutManager(this)
        rvVip.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> selected = position }
        adapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                selected = pos
                requestOrder()
            }
        })
        btBuy.click { requestOrder() }
    }

    override fun start() {
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestVipList, JSONObject().apply {
                put("token", SaveUtil.token)
            }.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "会员套餐 data:$data")
                    val plans = data.optJSONArray("data") ?: return
                    adapter.setList(Gson().fromJson(plans.toString(), Array<VipListResponse.DataBean>::class.java).toList())
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "会员套餐 meg:$meg")
                    showToastFailure(this@VipActivity, meg)
                }
            })
    }

    /** asks the API for an order string of the selected plan, then pays it */
    private fun requestOrder() {
        val plan = adapter.data.getOrNull(selected) ?: return
        showLoading(this)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestOrder, JSONObject().apply {
                put("token", SaveUtil.token)
                put("id", plan.id)
            }.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "订单 data:$data")
                    hideLoading()
                    if (data.optInt("status") == 1) {
                        pay(data.optString("data"))
                    } else {
                        showToastFailure(this@VipActivity, "下单失败")
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "订单 meg:$meg")
                    hideLoading()
                    showToastFailure(this@VipActivity, "下单失败")
                }
            })
    }

    /** payV2 blocks until the payment flow ends, so it runs off the main thread */
    private fun pay(order: String) {
        Thread {
            val result = PayTask(this).payV2(order, true)
            runOnUiThread {
                Logger.d("test", "支付 result:$result")
                if (result["resultStatus"] == "9000") {
                    showToastSuccess(this, "支付成功")
                    requestMember()
                    if (intent.getStringExtra("login") != null) onBackPressed()
                } else {
                    showToastFailure(this, "支付失败")
                }
            }
        }.start()
    }

    override fun onBackPressed() {
        if (intent.getStringExtra("login") != null) {
            // HomeActivity may already lie below (it opens this screen too): bring it back instead of a second one
            startActivity(Intent(this, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        super.onBackPressed()
    }
}

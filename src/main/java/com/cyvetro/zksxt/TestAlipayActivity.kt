/*
 * Launches an Alipay payment from an order string. start passes a fixed string to executePay.
 * executePay runs PayTask.payV2 on a new thread and posts the result map to mHandler as a Message
 * tagged with SDK_PAY_FLAG. requestOrderInfo posts an empty JSON body through OkHttpUtils and, on
 * success, pays with the second element of the parsed reply.
 */
package com.cyvetro.zksxt

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 描述:     支付接口
 */
 class TestAlipayActivity : BaseActivity() {

    /**
     * Sent as msg.what so the handler can tell a pay result from other messages. Nothing here
     * changes it from 0.
     */
    private var SDK_PAY_FLAG = 0
    override fun layoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun start() {
        executePay("alipay_root_cert_sn=YOUR_ALIPAY_ROOT_CERT_SN&alipay_sdk=alipay-sdk-php-2020-04-15&app_cert_sn=YOUR_APP_CERT_SN&app_id=YOUR_APP_ID&biz_content=%7B%22out_trade_no%22%3A%221631678278%22%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%2C%22total_amount%22%3A%220.01%22%2C%22subject%22%3A%22%E8%AE%A2%E5%8D%95%E6%A0%87%E9%A2%98%22%2C%22body%22%3A%22%E8%AE%A2%E5%8D%95%E6%8F%8F%E8%BF%B0%22%7D&charset=UTF-8&format=json&method=alipay.trade.app.pay&notify_url=https%3A%2F%2Fadmin.paydemo.example%2Fdemo1&sign_type=RSA2&timestamp=2021-09-15+11%3A57%3A58&version=1.0&sign=YOUR_SIGN")
    }

    private fun executePay(orderInfo:String) {
        val payRunnable =
            Runnable {
                val alipay =PayTask(this)
                // payV2 blocks until the payment flow returns, which is why it runs on its own
                // thread and never on the main thread.
                val result:Map<String,String>  = alipay.payV2(orderInfo, true)
                //不在主线程中调用
                val msg= Message()
                msg.what=SDK_PAY_FLAG
                msg.obj=result
                // Hands the result map to the thread mHandler was built on. The field is created
                // with the activity, so its no-argument Handler binds to that thread's looper.
                mHandler.sendMessage(msg)

            }
        val payThread=Thread(payRunnable)
        payThread.start()
    }
    private val mHandler=object :Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            val orderInfo =(msg.obj as Map<*, *>)
        }
    }

    private fun requestOrderInfo() {
        val jsonObj=JSONObject()
        OkHttpUtils.getInstance()
            .postJson("admin.shopdemo.example/demo",jsonObj.toString(),object :OkHttpUtils.HttpCallBack{
                override fun onSuccess(data: JSONObject) {
                    // Index 1 takes the second element of the parsed list as the order string. A
                    // reply with fewer than two elements throws here.
                    val res =Gson().fromJson(data.toString(), List::class.java) as MutableList<String>
                    executePay(res[1])
                }

                override fun onError(meg: String?) {
                }

            })
    }
}

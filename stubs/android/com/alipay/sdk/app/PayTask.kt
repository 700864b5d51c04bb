// Billing stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app, not served), written from
// this app's calls: PayTask(activity).payV2(orderInfo, showLoading). IT NEVER PAYS: every payment
// answers "6001" (cancelled by the user). Only a test's own answerPaidForTest(true) makes it
// answer "9000" (paid); nothing in the app calls that.
package com.alipay.sdk.app

import android.app.Activity
import org.json.JSONObject

class PayTask(@Suppress("UNUSED_PARAMETER") activity: Activity) {

    /** Call off the main thread, as with the real SDK. Returns at once; shows no loading UI. */
    @Suppress("UNUSED_PARAMETER")
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        if (!paidForTest) {
            return mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
        }
        val response = JSONObject()
            .put("code", "10000")
            .put("msg", "Success")
            .put("order_info", orderInfo)
        // Unlike a real Alipay answer, this result carries no sign or sign_type.
        val result = JSONObject().put("alipay_trade_app_pay_response", response)
        return mapOf("resultStatus" to "9000", "result" to result.toString(), "memo" to "")
    }

    companion object {
        @Volatile
        private var paidForTest = false

        /** For tests only: [paid] true makes payV2 answer paid ("9000"). */
        @JvmStatic
        fun answerPaidForTest(paid: Boolean) {
            paidForTest = paid
        }
    }
}

package com.cyvetro.zksxt.ui.activity.blue

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.PublicBean
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_blue_complete.*

/**
 * One device's details: extra "data" is the PublicBean (as JSON) that BlueActivity lists
 * (content = MAC, remark = IP, price = vendor, type 0 unknown / 1 safe / 2 suspicious).
 */
class BlueCompleteActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_blue_complete
    }

    override fun initData() {
    }

    override fun initView() {
        setTop("设备详情")
    }

    override fun start() {
        val bean = Gson().fromJson(intent.getStringExtra("data"), PublicBean::class.java) ?: return
        tvMac.text = bean.content
        tvIp.text = bean.remark
        tvVendor.text = if (bean.price.isNullOrBlank()) "未知" else bean.price
        tvType.text = when (bean.type) {
            1 -> "安全设备"
            2 -> "可疑设备"
            else -> "未知设备"
        }
    }
}

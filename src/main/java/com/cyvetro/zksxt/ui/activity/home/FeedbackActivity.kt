/*
 * Checks that the email and phone fields are filled, showing a toast prompt for the first empty
 * one, then thanks the user and closes. The entered values are not sent anywhere in this code.
 */
package com.cyvetro.zksxt.ui.activity.home

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.toast
import kotlinx.android.synthetic.main.activity_feedback.*
import java.util.ArrayList

/**
 * 意见反馈页面
 */
class FeedbackActivity : BaseActivity() {
    private val picture: List<String> = ArrayList()
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
    }

    override fun initView() {
        setTop("意见反馈")

        download.click {
            // The email field is checked before the phone field, so each click shows at most one
            // prompt.
            if (editText.editableText.isNullOrEmpty()) {
                toast(this@FeedbackActivity, "请输入邮箱")
            }else if (phone_edit.editableText.isNullOrEmpty()){
                toast(this@FeedbackActivity, "请输入手机号")
            }else{
                toast(this@FeedbackActivity, "谢谢你的反馈")

                finish()
            }
        }
    }

    override fun start() {

    }
}

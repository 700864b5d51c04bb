/*
 * Lets the user change their nickname: start loads the user detail with the stored token and puts
 * its name into the text field, and the confirm button posts the edited name to the user-edit
 * endpoint. A status of 1 shows a success toast and closes the screen; any other status or a
 * network error only logs, so the screen stays open. The toolbar back button closes the screen
 * without saving.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.widget.ImageButton
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.UserDetailBean
import com.cyvetro.zksxt.bean.UserEdit
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.isNotNull
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_edit_name.*
import org.json.JSONObject

/**
 * 修改昵称
 */
class EditNameActivity:BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_edit_name
    }

    override fun initView() {
        tvConfirm.click {

            // Empty input is ignored; only text that isNotNull accepts is sent.
            if (evName.text.toString().isNotNull()){
                editName(evName.text.toString())
            }
        }

        findViewById<ImageButton>(R.id.toolbar_back).click{
            finish()
        }
    }

    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        // JSONObject.put with a null value removes the key, so the request carries only token and
        // name.
        json.put("avatar",null)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val result = Gson().fromJson(data.toString(), UserEdit::class.java)
                // Only status 1 counts as success; other values give no feedback to the user.
                if (result.status==1){
                    this@EditNameActivity.showToastSuccess(this@EditNameActivity,"修改成功")
                    finish()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }

    override fun initData() {

    }

    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val result = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // With no data, the field keeps whatever text the layout gave it.
                if (result.data == null) return
                evName.setText(result.data.name)
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }
        })
    }
}

/*
 * Builds the result screen for a finished check. It scores eight fixed check items from SaveUtil
 * flags as a percentage and shows the suspicious or complete panel according to the "type" extra.
 * It also works out which item the next-check buttons open in CheckCameraActivity. initData fills
 * mList, num, numList and pos, and initView's click handlers then read them.
 */
package com.cyvetro.zksxt.ui.activity.blue

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.IndexBean
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.toast
import com.cyvetro.zksxt.utils.click

class CheckCompleteActivity :BaseActivity(){
    private var label: String? = null
     private val mList :MutableList<PublicBean> = mutableListOf()
    private var type: String? = null
    private var pos: Int = 0
    private var state: Int = 0
    private var num: Int = 0
    private val numList :MutableList<Int> = mutableListOf()
    private lateinit var dataBean: IndexBean.DataBean


    override fun layoutId(): Int {
        return R.layout.activity_check_complete
    }

    override fun initData() {
        mList.add(PublicBean(R.drawable.check1,"电视机",SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2,"插座",SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3,"照明",SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4,"感烟器",SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5,"淋浴头",SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6,"排气扇",SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7,"遥控器",SaveUtil.check7))
        mList.add(PublicBean(R.drawable.check9,"空调",SaveUtil.check9))

        // Each item whose flag is false adds 11, and each true one records its index in numList.
        // For example, three true flags give 5 × 11 = 55%.
        for ((i, data) in mList.withIndex()) {
            if (!data.isSelected){
                num += 11
            }else{
                numList.add(i)
            }
        }
        // num reaches 88 only when all eight flags are false, and adding 12 then shows 100%.
        if (num==88)num+=12
        findViewById<TextView>(R.id.numTv).text = "$num%"
        intent?.let {
            label = it.getStringExtra("data")
            setTop(label!!)
            type = it.getStringExtra("type")
            if (type.equals("suspicious")) {
                findViewById<LinearLayout>(R.id.suspicious).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complete).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.suspicious).visibility = View.GONE
                findViewById<LinearLayout>(R.id.complete).visibility = View.VISIBLE
            }
            // For these two labels, both buttons that lead on to another check are hidden.
            if (label.equals("针孔探测")||label.equals("红外探测")) {
                findViewById<ImageView>(R.id.home_bt).visibility = View.GONE
                findViewById<ImageView>(R.id.check_complete7).visibility = View.GONE
            }

        }
        // The next item is the first one whose flag is true. When none is true, it is the item
        // after the one whose content equals the label. If the label is the last item, pos becomes
        // 8, equal to mList.size; if no item matches, pos stays 0.
        pos = if (numList.size>0){
            numList[0]
        }else{
            var temp=0
            for ((i, data) in mList.withIndex()) {
                if (label.equals(data.content)) temp = i+1
            }
            temp
        }
    }

    override fun initView() {
        findViewById<ImageView>(R.id.home_bt).click {
            // pos equal to mList.size means there is no following item, so only a toast is shown.
            // Either way this screen finishes, and both buttons behave the same.
            if (pos==mList.size){
                toast(this,"你已全部排查完成")
            }else{
                Log.d(TAG, "initView: ++++++++++++++++"+mList[pos].content)
                val intent = Intent(this, CheckCameraActivity::class.java)
                intent.putExtra("data", mList[pos].content)
                startActivity(intent)
            }
            finish()
        }
        findViewById<ImageView>(R.id.check_complete7).click {
            if (pos==mList.size){
                toast(this,"你已全部排查完成")
            }else{
                Log.d(TAG, "initView: ++++++++++++++++"+mList[pos].content)
                val intent = Intent(this, CheckCameraActivity::class.java)
                intent.putExtra("data", mList[pos].content)
                startActivity(intent)
            }
            finish()
        }

    }

    override fun start() {

    }
}

/*
 * Shows a four-column grid of eight check items whose selected state comes from SaveUtil flags.
 * Tapping a cell, or the next-check button for the item at pos, opens CheckLookActivity with that
 * item's content. start() rebuilds mList and numList from the flags and recomputes pos; it runs on
 * every onResume and after the reset button sets all flags to true. The click handlers read mList
 * and pos as start() last left them.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseFragment
import com.cyvetro.zksxt.bean.IndexBean
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.ui.activity.blue.CheckLookActivity
import com.cyvetro.zksxt.ui.adapter.CheckAdapter
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.toast
import kotlinx.android.synthetic.main.layout_home_2.*

class Home2Fragment : BaseFragment() {
    companion object {
        fun newInstance() =
            Home2Fragment()
    }

    // Rebuilt by start() and passed to the adapter, so a clicked position indexes the same entry
    // shown in the grid.
    private val mList: MutableList<PublicBean> = ArrayList()
    // Indices into mList of items whose isSelected is true, in list order.
    private val numList: MutableList<Int> = ArrayList()
    private var mAdapter = CheckAdapter()
    // Index of the item the next-check button opens; equals mList.size when no item is selected.
    private var pos = 0
    private var state = 0
    private var adapter: BluetoothAdapter? = null
    private var type: String? = null
    private var label: String? = null
    private var num = 0
    private var dataBean: IndexBean.DataBean? = null
    override fun layoutId(): Int = R.layout.layout_home_2

    override fun initView() {
        rvMine.layoutManager = GridLayoutManager(activity, 4)
        rvMine.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, CheckLookActivity::class.java).apply {
                putExtra("data", mList[position].content)
            })
        }
        home2_bt1.click {
            // start() leaves pos at mList.size when nothing is selected, so this guard keeps
            // mList[pos] in range.
            if (pos == mList.size) {
                toast("你已全部排查完成")
                return@click
            }
            startActivity(Intent(activity, CheckLookActivity::class.java).apply {
                putExtra("data", mList[pos].content)
            })
        }
        btn.click {
            SaveUtil.check1 = true
            SaveUtil.check2 = true
            SaveUtil.check3 = true
            SaveUtil.check4 = true
            SaveUtil.check5 = true
            SaveUtil.check6 = true
            SaveUtil.check7 = true
            SaveUtil.check8 = true
            SaveUtil.check9 = true
            // Rebuilds at once, so every item shows selected and pos resets to 0.
            start()
        }
    }

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun start() {
        // Clearing first stops repeated calls from onResume from appending duplicates.
        mList.clear()
        numList.clear()
        mList.add(PublicBean(R.drawable.check1, "电视机", SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2, "插座", SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3, "照明", SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4, "感烟器", SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5, "淋浴头", SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6, "排气扇", SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7, "遥控器", SaveUtil.check7))
        mList.add(PublicBean(R.drawable.check9, "空调", SaveUtil.check9))
        mAdapter.setList(mList)

        for (i in 0 until mList.size) {
            if (mList[i].isSelected) numList.add(i)
        }
        // Example: if only items 3 and 5 are selected, numList is [2, 4] and pos becomes 2.
        if (numList.size > 0) pos = numList[0]
        else {
            // Every item is checked: pos moves past the last one, so the next-check button toasts.
            label = mList.last().content
            // The last item always matches its own content, so pos ends at 7 + 1 = 8, the list
            // size.
            for (i in 0 until mList.size) {
                if (label.equals(mList[i].content)) pos = i + 1
            }
        }

    }


    // Reruns start() on each return to the foreground so the grid and pos follow the current
    // SaveUtil flags.
    override fun onResume() {
        super.onResume()
        start()
    }

}

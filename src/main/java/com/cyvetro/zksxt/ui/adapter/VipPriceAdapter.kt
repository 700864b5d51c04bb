/*
 * Shows each VIP plan in item_rv_vip_price as a yuan price, a day count and a remark, with an
 * optional buy callback. The purchase button is wired only when a listener exists at bind time, so
 * the callback must be set before rows are bound.
 */
package com.cyvetro.zksxt.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.VipListResponse
import com.cyvetro.zksxt.utils.StringUtil

class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_vip_price),
    LoadMoreModule {

    /**
     * 购买按钮点击事件
     */
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * 设置购买按钮点击事件
     * @param mOnItemClickListener
     */
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        holder.setText(R.id.tvPrice, "¥"+ StringUtil.ifMoney(item.money))
        // Here day_time is followed by 天 (days), so 30 shows "30天".
        holder.setText(R.id.tvContent, "${item.day_time}天")
        holder.setText(R.id.tvRemark, item.avg)
        if (mOnItemClickListener!=null){
            holder.getView<TextView>(R.id.purchase).setOnClickListener {
                val pos = holder.layoutPosition
                // The purchase view itself is reported, with the position read at click time.
                mOnItemClickListener?.onItemClick(pos, holder.getView(R.id.purchase))
            }
        }
    }
}

/*
 * Binds each video record into the item_rv_recoder row: a cover image, a title, a minutes:seconds
 * duration and a size in M, with fixed fallbacks when the title or size is missing. Two optional
 * callbacks, one for the more button and one for the whole row, are wired while binding, so they
 * must be registered before rows are bound. Both report the row position and the tagView, not the
 * view that was clicked.
 */
package com.cyvetro.zksxt.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.VideoListResponse
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.isNotNull

class Home3RecordAdapter :
    BaseQuickAdapter<VideoListResponse.DataBean.ListBean, BaseViewHolder>(R.layout.item_rv_recoder),
    LoadMoreModule {
    /**
     * 更多按钮点击事件
     */
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }

    /**
     * 条目布局点击事件
     */
    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View)
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * 设置更多按钮点击事件
     * @param mOnItemClickListener
     */
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    private var mOnLayoutListener: OnLayoutListener? = null

    /**
     * 设置条目布局点击事件
     * @param mOnLayoutListener
     */
    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataBean.ListBean) {

        if (item.image_long_link.isNotNull()){
            Glide.with(context).load(item.image_long_link).into(holder.getView<ImageView>(R.id.imageView))
        }

        if (item.title.isNotNull()){
            holder.setText(R.id.tvTitle, item.title)
        }else{
            holder.setText(R.id.tvTitle, "标题")
        }

        // Whole minutes of item.time; for 125 this is 2, so the text becomes "2:05". The minutes
        // are not zero-padded; the zero case uses "00:".
        val minutes = item.time.div(60) // 计算出所剩的分钟
        val seconds = item.time.rem(60) // 在用这个秒数减去刚才的分钟所含有的秒数即是剩下的秒数
        // This is the minute prefix; 45 seconds gives "00:" here and ends as "00:45".
        var str = if (minutes != 0L) {
            "$minutes:"
        } else {
                "00:"
        }
        if (seconds!= 0L){
            // Seconds are padded to two digits, so 70 gives "1:10" and 65 gives "1:05".
            str = if (seconds < 10) {
                "${str}0${seconds}"
            } else {
                "${str}${seconds}"
            }
        }else{
            // An exact minute lands here, so 60 shows "1:00".
            str = "${str}00"
        }
        holder.setText(R.id.tvTime,str)

        // The size text gets an M suffix, and a missing size shows "0M".
        if (item.size.isNotNull()){
            holder.setText(R.id.tvSize, item.size+"M")
        }else{
            holder.setText(R.id.tvSize, "0M")
        }

        // The listener is checked at bind time, so a row bound before setOnItemClickListener gets
        // no click handler on ivMore.
        if (mOnItemClickListener != null) {
            holder.getView<ImageView>(R.id.ivMore).click {
                // The position is read when the click happens, not at bind time, so it follows
                // inserts and removals above the row.
                val pos = holder.layoutPosition
                mOnItemClickListener?.onItemClick(pos, holder.getView(R.id.tagView))
            }
        }

        // The same rule holds for the row: layoutView gets a handler only if setOnLayoutListener
        // ran before this row was bound.
        if (mOnLayoutListener != null){
            holder.getView<RelativeLayout>(R.id.layoutView).click {
                val pos = holder.layoutPosition
                mOnLayoutListener?.onItemClick(pos, holder.getView(R.id.tagView))
            }
        }
    }
}

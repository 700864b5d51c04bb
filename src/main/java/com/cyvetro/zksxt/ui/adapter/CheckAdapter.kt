/*
 * Binds each PublicBean to a check-list row: an image loaded through Glide, the item's content
 * text, and a status label whose text and color depend on isSelected.
 */
package com.cyvetro.zksxt.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.PublicBean

class CheckAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_check), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Whatever id holds is passed to Glide as the image source for this row.
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
        // Rows are recycled, so both branches set the text and the color; setting only one would
        // leave a reused row showing the previous item's status color.
        if (item.isSelected) {
            holder.setText(R.id.tvCheck, "未排查")
            holder.getView<TextView>(R.id.tvCheck).setTextColor(ContextCompat.getColor(context, R.color.check))
        } else {
            holder.setText(R.id.tvCheck, "已排查")
            holder.getView<TextView>(R.id.tvCheck).setTextColor(ContextCompat.getColor(context, R.color.check_no))
        }
    }
}

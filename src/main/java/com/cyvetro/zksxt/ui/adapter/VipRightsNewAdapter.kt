/*
 * Binds each PublicBean into an item_rv_rights_new_vip row of a load-more list, showing its
 * content and remark text and an image.
 */
package com.cyvetro.zksxt.ui.adapter

import android.annotation.SuppressLint

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.PublicBean

class VipRightsNewAdapter: BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_new_vip),
    LoadMoreModule {
    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)
        holder.setText(R.id.tvRemark, item.remark)
        // Glide takes item.id as the image source and loads it into imageView, bound to the
        // adapter's context.
        Glide.with(context)
            .load(item.id)
            .into(holder.getView(R.id.imageView))
    }
}

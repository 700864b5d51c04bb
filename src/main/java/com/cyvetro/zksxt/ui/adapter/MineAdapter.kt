/*
 * Binds each PublicBean into layout_mine, showing its content text beside an image.
 */
package com.cyvetro.zksxt.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.PublicBean

class MineAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_mine),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {

        // The id field is handed to Glide as the image model, so it must hold something Glide can
        // load, such as a drawable resource id.
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
    }
}

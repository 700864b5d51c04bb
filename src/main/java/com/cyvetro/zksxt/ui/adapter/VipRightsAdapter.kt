/*
 * Binds each PublicBean the same way as the plain rights list, content text plus an image loaded
 * from the id, but into the item_rv_rights_vip layout.
 */
package com.cyvetro.zksxt.ui.adapter

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.PublicBean

class VipRightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_vip),
    LoadMoreModule {
    /**
     * This silences only the lint ResourceAsColor check for this method; the body shown sets no
     * colors.
     */
    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
    }
}

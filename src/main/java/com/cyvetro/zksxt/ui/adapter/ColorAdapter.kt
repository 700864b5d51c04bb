/*
 * Shows a list of images, one per row, passing each Int item to Glide as the image to load into
 * the row's ImageView.
 */
package com.cyvetro.zksxt.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R

class ColorAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_color), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: Int) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.ivColor))
    }
}

/*
 * Builds the same banner pages as the Int variant, but the list holds any model Glide accepts,
 * such as a URL string or a resource id, so one banner can mix sources.
 */
package com.cyvetro.zksxt.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class ImageBannerAdapter(imageUrls: List<Any>) :
    BannerAdapter<Any, ImageBannerAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val context = parent!!.context
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: Any, position: Int, size: Int) {
        // Glide picks its loader from the runtime type of data, and passing itemView ties the
        // request to the host of that view.
        Glide.with(holder.itemView)
            .load(data)
            .into(holder.imageView)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view as ImageView
    }
}

/*
 * Plain RecyclerView adapter that shows each Int in its list as a drawable resource in item_rvone.
 */
package com.cyvetro.zksxt.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cyvetro.zksxt.R

class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
    /**
     * It starts empty, so getItemCount returns 0 and no rows are bound while it stays empty.
     */
    private var list: List<Int> = mutableListOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rvone, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.ivIcon.setImageResource(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon: ImageView

        /**
         * The icon view is looked up once per holder, so binding only has to set the image.
         */
        init {
            ivIcon = itemView.findViewById(R.id.iv_item_icon)
        }
    }
}

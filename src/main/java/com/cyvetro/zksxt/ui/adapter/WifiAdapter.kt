/*
 * Lists Wi-Fi scan results as layout_wife rows, one per ScanResult, showing the network's SSID, a
 * fixed wife icon and the signal level, with the tvContent view hidden.
 */
package com.cyvetro.zksxt.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Build
import android.view.View
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R

class WifiAdapter: BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.layout_wife),
    LoadMoreModule {

    private var mOnItemClickListener: OnItemClickListener? = null

    lateinit var intent: Intent
    fun setInter(intent: Intent) {
        this.intent = intent
    }

    @SuppressLint("HalfFloat", "SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun convert(holder: BaseViewHolder, item: ScanResult) {
        Glide.with(context)
            .load(R.drawable.wife)
            .into(holder.getView(R.id.imageView))
        holder.setText(R.id.tvDeviceName, item.SSID)
        // level is the received signal strength in dBm as reported by Android and is usually
        // negative, so -55 shows as "-55dm".
        holder.setText(R.id.tvSize, item.level.toString()+"dm")
        // Both visibilities are set on every bind because holders are recycled and may carry
        // another row's state.
        holder.getView<TextView>(R.id.tvContent).visibility = View.GONE
        holder.getView<TextView>(R.id.tvSize).visibility = View.VISIBLE

    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener{
        fun onItemClick(pos: Int, view: View)
    }
}

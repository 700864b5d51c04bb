/*
 * Lists Bluetooth devices in a quick-adapter list and binds each row's text to the device's
 * address, with the load-more module letting further items be appended. Apart from binding, it
 * stores an Intent given through setInter and a click listener given through
 * setOnItemClickListener.
 */
package com.cyvetro.zksxt.ui.adapter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Build
import android.view.View

import androidx.annotation.RequiresApi

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R

class BlueAdapter : BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.layout_blue), LoadMoreModule {
    /**
     * Stays null until setOnItemClickListener is called, and each later call replaces the earlier
     * listener.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Declared lateinit, so reading it before setInter has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var intent:Intent

     @SuppressLint("HalfFloat")
     @RequiresApi(Build.VERSION_CODES.O)
     override fun convert(holder: BaseViewHolder, item: BluetoothDevice) {
         // Each row shows only the device's address, not its name.
         holder.setText(R.id.tvContent, item.address)
     }

    fun setInter(intent: Intent) {
        this.intent = intent
    }


    interface OnItemClickListener {
        fun onItemClick(pos:Int,view:View)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }


}

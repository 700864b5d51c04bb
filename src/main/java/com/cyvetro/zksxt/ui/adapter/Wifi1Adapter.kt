/*
 * Renders PublicBean devices as layout_wife rows, picking label, icon and colours from item.type
 * and, for any type other than 1, gating the device name on the SaveUtil.member flag. A non-null
 * price then replaces the name with the content plus a trimmed price. Clicks go to an
 * OnItemClickListener. It must be registered through setOnItemClickListener before rows are bound,
 * because convert wires the click only when a listener is already present.
 */
package com.cyvetro.zksxt.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.utils.SaveUtil

class Wifi1Adapter: BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_wife),
    LoadMoreModule {

    /**
     * Stays null until setOnItemClickListener is called, and while it is null convert attaches no
     * click handler.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    lateinit var intent: Intent
    fun setInter(intent: Intent) {
        this.intent = intent
    }

    @SuppressLint("HalfFloat", "SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Type 1 gets the wifi1 icon and the check_no colour, and type 2 gets wifi2 and check. Any
        // other value gets wifi3 and check0. Every branch sets the visibility of both vip and
        // tvSize, because recycled holders keep the previous row's state.
        when(item.type){
            1->{
                holder.setText(R.id.tvSize, "安全设备")
                Glide.with(context)
                    .load(R.drawable.wifi1)
                    .into(holder.getView(R.id.imageView))
                holder.getView<TextView>(R.id.tvSize).setTextColor(ContextCompat.getColor(context,R.color.check_no))
                holder.getView<TextView>(R.id.tvDeviceName).setTextColor(ContextCompat.getColor(context,R.color.check_no))
                holder.getView<ImageView>(R.id.vip).visibility = View.GONE
                holder.getView<TextView>(R.id.tvSize).visibility = View.VISIBLE
            }
            2->{
                holder.setText(R.id.tvSize, "可疑设备")
                Glide.with(context)
                    .load(R.drawable.wifi2)
                    .into(holder.getView(R.id.imageView))
                holder.getView<TextView>(R.id.tvSize).setTextColor(ContextCompat.getColor(context,R.color.check))
                holder.getView<TextView>(R.id.tvDeviceName).setTextColor(ContextCompat.getColor(context,R.color.check))

                // SaveUtil.member is read on each bind, so a change in membership shows only after
                // rows are rebound. Non-members see the vip badge in place of the label, and the
                // name gets the member suffix.
                if (SaveUtil.member){
                    holder.getView<ImageView>(R.id.vip).visibility = View.GONE
                    holder.getView<TextView>(R.id.tvSize).visibility = View.VISIBLE
                    holder.setText(R.id.tvDeviceName, item.content)
                }else{
                    holder.getView<ImageView>(R.id.vip).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tvSize).visibility = View.GONE
                    holder.setText(R.id.tvDeviceName, item.content+"(会员权限)")
                }

            }
            else->{
                holder.setText(R.id.tvSize, "未知设备")
                Glide.with(context)
                    .load(R.drawable.wifi3)
                    .into(holder.getView(R.id.imageView))
                holder.getView<TextView>(R.id.tvSize).setTextColor(ContextCompat.getColor(context,R.color.check0))
                holder.getView<TextView>(R.id.tvDeviceName).setTextColor(ContextCompat.getColor(context,R.color.check0))

                if (SaveUtil.member){
                    holder.getView<ImageView>(R.id.vip).visibility = View.GONE
                    holder.getView<TextView>(R.id.tvSize).visibility = View.VISIBLE
                    holder.setText(R.id.tvDeviceName, item.content)
                }else{
                    holder.getView<ImageView>(R.id.vip).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tvSize).visibility = View.GONE
                    holder.setText(R.id.tvDeviceName, item.content+"(会员权限)")
                }

            }

        }
        // Runs after the type branches and overwrites tvDeviceName, dropping any member suffix:
        // content "Router" with price "12,5 per month" shows as "Router(12)".
        if (item.price!=null){
            // The part before the first space (all of it when there is none, e.g. "Nokia") is kept,
            // then cut at the first comma, so "12,5 per month" becomes "12".
            var str: String = item.price!!.substringBefore(" ")

            if (str.indexOf(",")!=-1){
                val indexOf: Int = str.indexOf(",")
                str = str.substring(0, indexOf)
            }
            holder.setText(R.id.tvDeviceName, item.content+"("+str+")")
        }
        if (mOnItemClickListener!=null){
            holder.getView<LinearLayout>(R.id.item).setOnClickListener {
                // Read at click time rather than bind time, so the position reflects any moves
                // made since the row was bound.
                val layoutPosition = holder.layoutPosition
                mOnItemClickListener?.onItemClick(layoutPosition,holder.getView(R.id.item),item)
            }
        }

    }

    /**
     * Only rows bound after this call get the click handler, so rows already on screen need a
     * rebind.
     */
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener{
        fun onItemClick(pos: Int, view: View, item: PublicBean)
    }
}

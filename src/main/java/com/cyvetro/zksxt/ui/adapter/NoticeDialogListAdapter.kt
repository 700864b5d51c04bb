/*
 * Lists the given strings as buttons inside a notice dialog. Tapping a button hands its position
 * and text to the NoticeDialog's item listener and then dismisses the passed Dialog, so one tap
 * both reports the choice and closes the window. A null list counts as empty.
 */
package com.cyvetro.zksxt.ui.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.ui.view.NoticeDialog

class NoticeDialogListAdapter : RecyclerView.Adapter<NoticeDialogListAdapter.MyViewHolder> {
    private val dialog: Dialog
    /**
     * When this is null, getItemCount returns 0, so no rows are bound.
     */
    private val mList: List<String>?
    private val context: Context
    private val noticeDialog: NoticeDialog

    constructor(c: Context,  list: List<String>?, noticeDialog: NoticeDialog, dialog: Dialog) {
        this.context = c
        this.mList = list
        this.noticeDialog = noticeDialog
        this.dialog = dialog
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView: View = LayoutInflater.from(context).inflate(
            R.layout.item_rv_notice_dialog,
            parent,
            false
        )
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (mList == null) {
            return
        }
        holder.btDialog.text = mList.get(position)
        // The listener is read at bind time; if it is null then, this button gets no click
        // handler.
        if (noticeDialog.mOnClickItemListener != null) {
            holder.btDialog.setOnClickListener { v: View? ->
                val pos: Int = holder.layoutPosition
                noticeDialog.mOnClickItemListener!!.onItemClick(pos, mList.get(pos))
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                dialog.dismiss()
            }
        }
    }

    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clickLayout: LinearLayout
        var btDialog: Button

        init {
            clickLayout = itemView.findViewById(R.id.item_click_layout)
            btDialog = itemView.findViewById(R.id.btDialog)
        }
    }
}

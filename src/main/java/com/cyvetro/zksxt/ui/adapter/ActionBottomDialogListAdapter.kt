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
import com.cyvetro.zksxt.ui.view.ActionBottomDialog

/**
 * Shows each string as a button in a bottom dialog; a tap passes the index and the text to the
 * dialog's item listener, then dismisses the dialog.
 */
class ActionBottomDialogListAdapter(
        c: Context,
        private val mList: MutableList<String>?,
        private val actionBottomDialog: ActionBottomDialog,
        private val dialog: Dialog
) :
        RecyclerView.Adapter<ActionBottomDialogListAdapter.MyViewHolder>() {

    private val context : Context = c

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list gives an item count of 0, so this return is only a guard.
        mList ?: return
        holder.btDialog.text = mList[position]
        //  设置事件的监听
        if (actionBottomDialog.mOnClickItemListener != null) {
            // The listener is checked at bind time, so a listener set after rows are bound has no
            // effect until those rows are bound again.
            holder.btDialog?.setOnClickListener {
                // The position is read when the user clicks, not when the row is bound, so it
                // still matches the row after the list shifts.
                val position = holder.layoutPosition
                actionBottomDialog.mOnClickItemListener!!.onItemClick(position, mList[position])
                // Dismiss runs after the callback, so the dialog is still showing while the
                // callback runs.
                dialog.dismiss()
            }
        }
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflate =
                LayoutInflater.from(context).inflate(
                        R.layout.item_rv_action_bottom_dialog,
                        parent, false
                )
        return MyViewHolder(inflate)
    }

    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     *
     *
     * [Adapter] implementations should subclass ViewHolder and add fields for caching
     * potentially expensive [android.view.View.findViewById] results.
     *
     *
     * While [RecyclerView.ViewHolder] is the default type for view holders, apps can use any
     * subclass.
     *
     * @see RecyclerView.Adapter
     *
     *
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout must contain item_click_layout; the type is non-null, so a missing view
         * throws here.
         */
        var clickLayout: LinearLayout = view.findViewById(R.id.item_click_layout)
        var btDialog = view.findViewById<Button>(R.id.btDialog)

    }
}

package com.cyvetro.zksxt.ui.view

/**
 * The bottom action list's click target: ActionBottomDialogListAdapter reports a tapped item
 * (its position and text) to [mOnClickItemListener], then dismisses the dialog.
 */
class ActionBottomDialog {

    interface OnClickItemListener {
        fun onItemClick(position: Int, text: String)
    }

    var mOnClickItemListener: OnClickItemListener? = null
}

package com.cyvetro.zksxt.ui.view

/**
 * The notice list's click target: NoticeDialogListAdapter reports a tapped item (its position and
 * text) to [mOnClickItemListener], then dismisses the dialog.
 */
class NoticeDialog {

    interface OnClickItemListener {
        fun onItemClick(position: Int, text: String)
    }

    var mOnClickItemListener: OnClickItemListener? = null
}

// Stand-in for MMAlertDialog of the com.mumu.dialog library (not served), written from this app's
// calls: showDialog(context, title, message, leftText, rightText, cancelable, left, right).
package com.mumu.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object MMAlertDialog {

    /**
     * Shows a two-button dialog and returns it: the left button is the negative one, the right
     * button the positive one. [cancelable] also decides whether an outside touch closes it.
     */
    @JvmStatic
    fun showDialog(
        context: Context?,
        title: String?,
        message: String?,
        leftText: String?,
        rightText: String?,
        cancelable: Boolean,
        leftListener: DialogInterface.OnClickListener,
        rightListener: DialogInterface.OnClickListener
    ): AlertDialog {
        val dialog = AlertDialog.Builder(requireNotNull(context) { "MMAlertDialog needs a context" })
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(leftText, leftListener)
            .setPositiveButton(rightText, rightListener)
            .setCancelable(cancelable)
            .create()
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.show()
        return dialog
    }
}

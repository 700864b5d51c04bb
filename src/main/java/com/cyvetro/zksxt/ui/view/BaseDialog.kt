package com.cyvetro.zksxt.ui.view

import android.app.AlertDialog
import android.content.Context

/**
 * A two-button confirm dialog. The caller shows it with show().
 */
object BaseDialog {

    /**
     * [cancelable]: back closes the dialog; [cancelOutside]: a touch outside closes it (only when
     * cancelable); [singleButton]: only the positive button is shown. A null [negativeAction] makes
     * the negative button just close the dialog.
     */
    fun create(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String,
        positiveAction: () -> Unit,
        negativeText: String?,
        negativeAction: (() -> Unit)?,
        cancelable: Boolean,
        cancelOutside: Boolean,
        singleButton: Boolean
    ): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setPositiveButton(positiveText) { dialog, _ ->
                positiveAction()
                dialog.dismiss()
            }
        // An empty message would leave a blank gap under the title.
        if (!message.isNullOrEmpty()) {
            builder.setMessage(message)
        }
        if (!singleButton) {
            builder.setNegativeButton(negativeText) { dialog, _ ->
                negativeAction?.invoke()
                dialog.dismiss()
            }
        }
        val dialog = builder.create()
        dialog.setCancelable(cancelable)
        // setCanceledOnTouchOutside(true) would also make the dialog cancelable, hence the &&.
        dialog.setCanceledOnTouchOutside(cancelable && cancelOutside)
        return dialog
    }
}

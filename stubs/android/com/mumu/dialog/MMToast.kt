// Stand-in for the MMToast of the com.mumu.dialog library (not served), written from this app's
// calls: Builder(context).setMessage().setSuccess().create(), then show() and cancel(). It wraps a
// plain android.widget.Toast whose text is the message exactly.
package com.mumu.dialog

import android.content.Context
import android.widget.Toast

class MMToast private constructor(private val toast: Toast) {

    fun show() {
        toast.show()
    }

    fun cancel() {
        toast.cancel()
    }

    class Builder(private val context: Context?) {
        private var message: String? = null
        private var success = true

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setSuccess(success: Boolean): Builder {
            this.success = success
            return this
        }

        fun create(): MMToast {
            val ctx = requireNotNull(context) { "MMToast needs a context" }
            // A failure stays up longer, so that it can be read.
            val length = if (success) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
            return MMToast(Toast.makeText(ctx, message ?: "", length))
        }
    }
}

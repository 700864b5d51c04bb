// Stand-in for the MMLoading dialog of the com.mumu.dialog library (not served), written from this
// app's calls: Builder(context).setMessage().setCancelable().setCancelOutside().create(), then the
// Dialog's show(), dismiss() and isShowing.
package com.mumu.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small dark box with a spinner and an optional message. */
class MMLoading private constructor(context: Context, message: String?) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val pad = (20 * density).toInt()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            minimumWidth = (120 * density).toInt()
            background = GradientDrawable().apply {
                setColor(Color.argb(200, 0, 0, 0))
                cornerRadius = 8 * density
            }
        }
        box.addView(ProgressBar(context))
        box.addView(TextView(context).apply {
            text = message
            setTextColor(Color.WHITE)
            textSize = 14f
            setPadding(0, pad / 2, 0, 0)
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        })
        setContentView(box)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    class Builder(private val context: Context?) {
        private var message: String? = null
        private var cancelable = true
        private var cancelOutside = false

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setCancelOutside(cancelOutside: Boolean): Builder {
            this.cancelOutside = cancelOutside
            return this
        }

        fun create(): MMLoading {
            val loading = MMLoading(requireNotNull(context) { "MMLoading needs a context" }, message)
            loading.setCancelable(cancelable)
            // setCanceledOnTouchOutside(true) would also make it cancelable, hence the &&.
            loading.setCanceledOnTouchOutside(cancelable && cancelOutside)
            return loading
        }
    }
}

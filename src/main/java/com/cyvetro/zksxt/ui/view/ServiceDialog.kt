package com.cyvetro.zksxt.ui.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.cyvetro.zksxt.ui.activity.agreement.ClauseActivity
import com.cyvetro.zksxt.ui.activity.agreement.PrivateActivity

/**
 * 服务协议与隐私政策的同意弹窗：同意 → OnClickItemListener，不同意 → OnCancelClickListener。
 * Back and outside touches do not close it; one of the two buttons must be chosen.
 */
class ServiceDialog(private val activity: Activity) {

    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    private var onClickItemListener: OnClickItemListener? = null
    private var onCancelClickListener: OnCancelClickListener? = null
    private var dialog: AlertDialog? = null

    fun builder(): ServiceDialog {
        dialog = createDialog()
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): ServiceDialog {
        onClickItemListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelClickListener): ServiceDialog {
        onCancelClickListener = listener
        return this
    }

    fun show() {
        (dialog ?: createDialog().also { dialog = it }).show()
    }

    private fun createDialog(): AlertDialog {
        val d = AlertDialog.Builder(activity)
            .setTitle("用户协议和隐私政策")
            .setView(messageView())
            .setCancelable(false)
            // The listeners are read at click time, so they may be set after builder().
            .setPositiveButton("同意") { di, _ ->
                onClickItemListener?.onItemClick()
                di.dismiss()
            }
            .setNegativeButton("不同意") { di, _ ->
                onCancelClickListener?.onCancelClick()
                di.dismiss()
            }
            .create()
        d.setCanceledOnTouchOutside(false)
        return d
    }

    /** The consent text; 《用户协议》 and 《隐私政策》 open their pages. */
    private fun messageView(): TextView {
        val text = SpannableStringBuilder("欢迎使用！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读")
        appendLink(text, "《用户协议》", ClauseActivity::class.java)
        text.append("和")
        appendLink(text, "《隐私政策》", PrivateActivity::class.java)
        text.append("，点击“同意”即表示您已阅读并同意上述条款。")
        val pad = (20 * activity.resources.displayMetrics.density).toInt()
        return TextView(activity).apply {
            setPadding(pad, pad / 2, pad, 0)
            textSize = 15f
            this.text = text
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, page: Class<out Activity>) {
        val start = text.length
        text.append(label)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity.startActivity(Intent(activity, page))
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

package com.cyvetro.zksxt.utils

import android.view.View

/** Runs [action] on each click of [view]; nothing for a null view. */
fun click(view: View?, action: () -> Unit) {
    view?.setOnClickListener { action() }
}

/** Runs [action] on each click of this view; nothing for a null view. */
@JvmName("clickView")
fun View?.click(action: () -> Unit) {
    click(this, action)
}

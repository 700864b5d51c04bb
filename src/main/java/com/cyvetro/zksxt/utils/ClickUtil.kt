package com.cyvetro.zksxt.utils

import android.view.View

/** Runs [action] on each click of this view; nothing for a null view. */
fun View?.click(action: () -> Unit) {
    // A view holds one click listener, so a later call replaces the action set before.
    this?.setOnClickListener { action() }
}

package com.cyvetro.zksxt.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

/** Shows [msg] in a short toast; nothing without a context. */
fun toast(context: Context?, msg: String?) {
    if (context == null) return
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/** Shows [msg] in a short toast of this fragment's context. */
fun Fragment.toast(msg: String?) {
    // context is null once the fragment is detached; then nothing is shown.
    toast(context, msg)
}

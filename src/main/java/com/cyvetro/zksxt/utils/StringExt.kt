package com.cyvetro.zksxt.utils

/** True when this string has text: it is neither null nor blank. */
fun String?.isNotNull(): Boolean = !isNullOrBlank()

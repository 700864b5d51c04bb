package com.cyvetro.zksxt.utils

/** True when [s] has text: it is neither null nor blank. */
fun isNotNull(s: String?): Boolean = !s.isNullOrBlank()

/** True when this string has text: it is neither null nor blank. */
@JvmName("isNotNullString")
fun String?.isNotNull(): Boolean = isNotNull(this)

package com.cyvetro.zksxt.bean

/**
 * Answer of requestLoginValidation: status 1 with a new token; -1 unknown or spent msg_id, -2 wrong
 * code.
 */
class LoginResponse(
    val status: Int,
    val token: String?,
    val channel: String?
)

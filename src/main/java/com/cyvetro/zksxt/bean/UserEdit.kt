package com.cyvetro.zksxt.bean

/**
 * Answer of requestUserEdit and requestLogout: status 1 when done.
 */
class UserEdit(
    val status: Int
)

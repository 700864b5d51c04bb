package com.cyvetro.zksxt.bean

/**
 * Answer of requestValidation: the id under which the SMS code was issued. Gson leaves it null when
 * no code was issued.
 */
class ValidationResponse(
    val msg_id: String
)

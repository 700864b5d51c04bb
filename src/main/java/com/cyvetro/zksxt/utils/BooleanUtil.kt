package com.cyvetro.zksxt.utils

/**
 * Checks of user input.
 */
object BooleanUtil {

    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** Whether [phone] is a mainland China mobile number: 11 digits, starting with 13–19. */
    fun isPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)
}

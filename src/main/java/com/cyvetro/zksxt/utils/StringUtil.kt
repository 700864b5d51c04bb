package com.cyvetro.zksxt.utils

/**
 * Text of values.
 */
object StringUtil {

    /**
     * An amount of money without needless zeros after the point: "18.00" → "18", "12.50" → "12.5".
     * Text that isn't a number stays as it is; null gives "".
     */
    fun ifMoney(money: String?): String {
        if (money == null) return ""
        // BigDecimal keeps the digits as written, with no binary rounding of the amount.
        val amount = money.trim().toBigDecimalOrNull() ?: return money
        // toPlainString avoids exponent form: "100" strips to 1E+2 but still prints as "100".
        return amount.stripTrailingZeros().toPlainString()
    }
}

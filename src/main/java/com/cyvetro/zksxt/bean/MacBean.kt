package com.cyvetro.zksxt.bean

/**
 * Answer of ApiConfig.Mac: the vendor of a MAC address prefix, data null when none is registered.
 */
class MacBean(
    val status: Int,
    val data: DataBean?
) {

    class DataBean(
        /** The vendor's registered organisation name. */
        val model: String?
    )
}

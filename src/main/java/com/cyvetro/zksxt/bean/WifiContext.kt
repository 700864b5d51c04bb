package com.cyvetro.zksxt.bean

/**
 * Answer of ApiConfig.WifiContext: the texts of the device list.
 */
class WifiContext(
    val data: DataBean?
) {

    class DataBean(
        /** Shown over the list to users without membership. */
        val open_content: String,
        /** Asked when a user without membership leaves the list. */
        val close_content: String
    )
}

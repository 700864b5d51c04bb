package com.cyvetro.zksxt.bean

/**
 * Answer of requestChannel: the channel's setting of the membership offer.
 */
class ChannelBean(
    val data: List<DataBean>?
) {

    class DataBean(
        /** 1 = offer the membership to users with at most [statusNum] logins, -1 = don't. */
        val status: Int,
        val statusNum: Int
    )
}

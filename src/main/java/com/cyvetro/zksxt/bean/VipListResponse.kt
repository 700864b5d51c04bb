package com.cyvetro.zksxt.bean

/**
 * The membership plans (answer of requestVipList: `{data: [DataBean]}`).
 */
class VipListResponse {

    /** One plan. */
    class DataBean(
        /** Id of the plan, for requestOrder. */
        val id: Int,
        /** Price in yuan, e.g. "18.00". */
        val money: String?,
        /** Length of the membership in days. */
        val day_time: Int,
        /** Price per day. */
        val avg: String?
    )
}

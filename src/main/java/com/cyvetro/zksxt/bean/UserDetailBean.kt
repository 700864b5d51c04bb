package com.cyvetro.zksxt.bean

/**
 * Answer of requestUser and requestUserDetail.
 */
class UserDetailBean(
    /**
     * The user. Gson leaves it null for an unknown token, so callers check it against null before
     * they read it.
     */
    val data: DataBean
) {

    class DataBean(
        val id: Int,
        val name: String?,
        val mobile: String?,
        val avatar: String?,
        /** 1 = no membership, 7 = a count of uses (remain_num), others = until member_time. */
        val member_type: Int,
        /** End of the membership in epoch seconds; null when the user never had one. */
        val member_time: Long?,
        val remain_num: Int,
        val login_num: Int,
        /** 1 for a tourist account. */
        val is_tourist: Int
    )
}

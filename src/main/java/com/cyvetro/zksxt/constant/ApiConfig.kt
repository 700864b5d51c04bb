package com.cyvetro.zksxt.constant

/**
 * The addresses of the API. All of them hang off one base URL, the server of this machine unless
 * the system property "zksxt.api" names another one.
 */
object ApiConfig {

    @JvmField
    val BASE_URL: String = System.getProperty("zksxt.api", "http://127.0.0.1:8173/")
        .let { if (it.endsWith("/")) it else "$it/" }

    /** POST app_id: the seconds the splash waits. */
    @JvmField
    val requestOpenTime = BASE_URL + "api/open_time"

    /** GET mobile, app_id: sends a login code by SMS. */
    @JvmField
    val requestValidation = BASE_URL + "api/sms"

    /** POST app_id, mobile, code, msg_id, channel (or token): logs in. */
    @JvmField
    val requestLoginValidation = BASE_URL + "api/login"

    /** POST token: the user, for the membership state. */
    @JvmField
    val requestUser = BASE_URL + "api/user"

    /** POST token: the user's details. */
    @JvmField
    val requestUserDetail = BASE_URL + "api/user/detail"

    /** POST token: uses one of a count member's remaining uses. */
    @JvmField
    val upRemainNum = BASE_URL + "api/user/use"

    /** POST token, app_id, code: the channel's setting of the membership offer. */
    @JvmField
    val requestChannel = BASE_URL + "api/channel"

    /** POST token, name, avatar: edits the user. */
    @JvmField
    val requestUserEdit = BASE_URL + "api/user/edit"

    /** POST token, id: deletes the account. */
    @JvmField
    val requestLogout = BASE_URL + "api/user/delete"

    /** POST app_id, channel: the texts of the device list. */
    @JvmField
    val WifiContext = BASE_URL + "api/wifi_context"

    /** POST token, code (first 3 bytes of a MAC): the vendor. */
    @JvmField
    val Mac = BASE_URL + "api/mac"

    /** POST token: the membership plans. */
    @JvmField
    val requestVipList = BASE_URL + "api/vip/plans"

    /** POST token, id: an order string for one plan. */
    @JvmField
    val requestOrder = BASE_URL + "api/vip/order"

    /** GET: the user agreement page. */
    @JvmField
    val clausePage = BASE_URL + "page/clause"

    /** GET: the privacy policy page. */
    @JvmField
    val privatePage = BASE_URL + "page/private"

    /** GET: the customer service page. */
    @JvmField
    val servicePage = BASE_URL + "page/service"

    fun getRequestLogout(): String = requestLogout

    fun getRequestUserEdit(): String = requestUserEdit

    fun getRequestUserDetail(): String = requestUserDetail
}

package com.cyvetro.zksxt.constant

/**
 * The addresses of the API. All of them hang off one base URL, the server of this machine unless
 * the system property "zksxt.api" names another one.
 */
object ApiConfig {

    val BASE_URL: String = System.getProperty("zksxt.api", "http://127.0.0.1:8173/")
        .let { if (it.endsWith("/")) it else "$it/" }

    /** POST app_id: the seconds the splash waits. */
    val requestOpenTime = BASE_URL + "api/open_time"

    /** GET mobile, app_id: sends a login code by SMS. */
    val requestValidation = BASE_URL + "api/sms"

    /** POST app_id, mobile, code, msg_id, channel (or token): logs in. */
    val requestLoginValidation = BASE_URL + "api/login"

    /** POST token: the user, for the membership state. */
    val requestUser = BASE_URL + "api/user"

    /** POST token: the user's details. */
    val requestUserDetail = BASE_URL + "api/user/detail"

    /** POST token: uses one of a count member's remaining uses. */
    val upRemainNum = BASE_URL + "api/user/use"

    /** POST token, app_id, code: the channel's setting of the membership offer. */
    val requestChannel = BASE_URL + "api/channel"

    /** POST token, name, avatar: edits the user. */
    val requestUserEdit = BASE_URL + "api/user/edit"

    /** POST token, id: deletes the account. */
    val requestLogout = BASE_URL + "api/user/delete"

    /** POST app_id, channel: the texts of the device list. */
    val WifiContext = BASE_URL + "api/wifi_context"

    /** POST token, code (first 3 bytes of a MAC): the vendor. */
    val Mac = BASE_URL + "api/mac"

    /** POST token: the membership plans. */
    val requestVipList = BASE_URL + "api/vip/plans"

    /** POST token, id: an order string for one plan. */
    val requestOrder = BASE_URL + "api/vip/order"

    /** GET: the user agreement page. */
    val clausePage = BASE_URL + "page/clause"

    /** GET: the privacy policy page. */
    val privatePage = BASE_URL + "page/private"

    /** GET: the customer service page. */
    val servicePage = BASE_URL + "page/service"
}

package com.cyvetro.zksxt.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyvetro.zksxt.base.BaseApplication

/**
 * What the app keeps between starts: the session, the membership and the room check.
 */
object SaveUtil {

    private const val FILE_NAME = "zksxt"
    private const val KEY_TOKEN = "token"
    private const val KEY_MEMBER_TYPE = "member_type"
    private const val KEY_REMAIN_NUM = "remain_num"
    private const val KEY_AGREED = "service_agreed"
    private const val KEY_PRIVATE_NUM = "private_num"
    private const val KEY_MAX_SIZE = "max_size"
    /**
     * A prefix: item n is stored under "unchecked_" + n, e.g. unchecked_3.
     */
    private const val KEY_UNCHECKED = "unchecked_"

    /** Labels of the check items, item n at index n - 1 (see [check1] … [check9]). */
    private val CHECK_LABELS = listOf("电视机", "插座", "照明", "感烟器", "淋浴头", "排气扇", "遥控器", "餐巾盒", "空调")

    /**
     * Looked up on each access; the platform caches the file's instance, so every access sees the
     * same values.
     */
    private val prefs: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The session token of the logged-in user; null when logged out. */
    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /** Whether the user has a membership: the stored member_type isn't 1 (none). */
    val member: Boolean
        get() = prefs.getInt(KEY_MEMBER_TYPE, 1) != 1

    /**
     * Any value other than 1 counts as a membership (see [member]); 7 is the count membership of
     * [remainNum].
     */
    fun setMember(memberType: Int) {
        prefs.edit().putInt(KEY_MEMBER_TYPE, memberType).apply()
    }

    /** The uses left to a count member (member_type 7). */
    val remainNum: Int
        get() = prefs.getInt(KEY_REMAIN_NUM, 0)

    fun setRemainNum(remainNum: Int) {
        prefs.edit().putInt(KEY_REMAIN_NUM, remainNum).apply()
    }

    /** True while the service agreement is not accepted: the splash asks for it then. */
    fun getPrivate(): Boolean = !prefs.getBoolean(KEY_AGREED, false)

    /** Stores whether the service agreement is accepted. */
    fun setPrivate(agreed: Boolean) {
        // apply writes in the background, but a read right after already sees the new value.
        prefs.edit().putBoolean(KEY_AGREED, agreed).apply()
    }

    /** 1 until a first screen of the app was opened, then higher ([setPrivateNum] counts it on). */
    val privateNum: Int
        get() = prefs.getInt(KEY_PRIVATE_NUM, 1)

    /**
     * Each call adds 1 to the stored count, which starts from 1.
     */
    fun setPrivateNum() {
        prefs.edit().putInt(KEY_PRIVATE_NUM, privateNum + 1).apply()
    }

    /** Stores the largest size, in pixels, that the screen offers (its height). */
    fun setMaxSize(maxSize: Int) {
        prefs.edit().putInt(KEY_MAX_SIZE, maxSize).apply()
    }

    /**
     * The check items, true while not yet checked: 1 电视机, 2 插座, 3 照明, 4 感烟器, 5 淋浴头,
     * 6 排气扇, 7 遥控器, 8 餐巾盒, 9 空调.
     */
    var check1: Boolean
        get() = isUnchecked(1)
        set(value) = setUnchecked(1, value)

    var check2: Boolean
        get() = isUnchecked(2)
        set(value) = setUnchecked(2, value)

    var check3: Boolean
        get() = isUnchecked(3)
        set(value) = setUnchecked(3, value)

    var check4: Boolean
        get() = isUnchecked(4)
        set(value) = setUnchecked(4, value)

    var check5: Boolean
        get() = isUnchecked(5)
        set(value) = setUnchecked(5, value)

    var check6: Boolean
        get() = isUnchecked(6)
        set(value) = setUnchecked(6, value)

    var check7: Boolean
        get() = isUnchecked(7)
        set(value) = setUnchecked(7, value)

    var check8: Boolean
        get() = isUnchecked(8)
        set(value) = setUnchecked(8, value)

    var check9: Boolean
        get() = isUnchecked(9)
        set(value) = setUnchecked(9, value)

    /** Marks the check item of [label] as checked; other labels change nothing. */
    fun setCheck(label: String) {
        // indexOf gives -1 for an unknown label, so item becomes 0 and nothing is stored.
        val item = CHECK_LABELS.indexOf(label) + 1
        if (item > 0) setUnchecked(item, false)
    }

    /**
     * Default true: an item never stored counts as not yet checked.
     */
    private fun isUnchecked(item: Int): Boolean = prefs.getBoolean(KEY_UNCHECKED + item, true)

    private fun setUnchecked(item: Int, unchecked: Boolean) {
        prefs.edit().putBoolean(KEY_UNCHECKED + item, unchecked).apply()
    }
}

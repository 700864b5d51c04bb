package com.cyvetro.zksxt.bean

/**
 * One row of the app's lists: a menu or check item (a drawable and its label), or a device of the
 * Wi-Fi network (its MAC and IP address, kind and vendor).
 */
class PublicBean {

    /** The drawable of an item; 0 for a device. */
    val id: Int

    /** The label of an item, or the MAC address of a device. */
    val content: String

    /** For a check item: true while it is not yet checked. */
    val isSelected: Boolean

    /** The IP address of a device; null for an item. */
    val remark: String?

    /** Kind of a device: 0 unknown, 1 safe (its vendor is known), 2 suspicious. */
    var type: Int = 0

    /** The vendor of a device, once known. */
    var price: String? = null

    constructor(drawableId: Int, content: String) : this(drawableId, content, false)

    constructor(drawableId: Int, content: String, isSelected: Boolean) {
        this.id = drawableId
        this.content = content
        this.isSelected = isSelected
        this.remark = null
    }

    /**
     * A device of the neighbour table. [flag] is the table's state of the entry, which is not kept.
     */
    constructor(mac: String, ip: String, @Suppress("UNUSED_PARAMETER") flag: String) {
        this.id = 0
        this.content = mac
        this.isSelected = false
        this.remark = ip
    }

    constructor(mac: String, ip: String, flag: Int) : this(mac, ip, flag.toString())
}

package com.cyvetro.zksxt.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.cyvetro.zksxt.base.BaseApplication

/**
 * Addresses of this device.
 */
object MacUtil {

    /** This device's IPv4 address on its Wi-Fi, e.g. "192.168.1.23"; "" when it has none. */
    fun getLocalIPAddress(): String {
        // Taken from the application context, so the manager holds no activity.
        val wifiManager = BaseApplication.mContext.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return ""
        // WifiInfo gives the address as an int whose lowest byte is its first part.
        val ip = wifiManager.connectionInfo?.ipAddress ?: 0
        // 0 means no address, e.g. with Wi-Fi off or not connected.
        if (ip == 0) return ""
        return "${ip and 0xff}.${(ip shr 8) and 0xff}.${(ip shr 16) and 0xff}.${(ip ushr 24) and 0xff}"
    }
}

/*
 * Shows a four-column grid of eight check items and, while resumed and Wi-Fi is connected, keeps
 * scanning the local network for neighbouring devices. Each resume rebuilds the check items and
 * requests location permission. Once the permission is granted, getMyWifiInfo switches between the
 * connected and not-connected views, starts UDP probes across the local subnet, reads the
 * neighbour table into mList and reschedules itself through the handler every five seconds.
 * onPause cancels the pending rescan. mList is shared: start fills it with check items and readArp
 * clears it and refills it with neighbour entries.
 */
package com.cyvetro.zksxt.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseFragment
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.ui.activity.blue.CheckLookActivity
import com.cyvetro.zksxt.ui.activity.blue.WaitActivity
import com.cyvetro.zksxt.ui.adapter.CheckAdapter
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.MacUtil
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.UDPThread
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.layout_home_1.*
import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.Locale

class Home1Fragment : BaseFragment() {

    private var num = 0
    /**
     * Holds the eight check items after start and the discovered neighbours after each readArp, so
     * its contents depend on which ran last.
     */
    private val mList: MutableList<PublicBean> = mutableListOf()
    private var mAdapter: CheckAdapter = CheckAdapter()
    /**
     * Run from Android 10 on; readArp takes the IP from the first whitespace-separated column of
     * its output and the MAC from the fifth.
     */
    private var IP_CMD = "ip neighbor"

     /**
      * Message what 1 is the only kind handled and drives the periodic rescan; onPause removes it.
      */
     var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> getMyWifiInfo()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    override fun initView() {
        // With four columns, the eight items from start fill two rows.
        rvMine.layoutManager = GridLayoutManager(activity, 4)
        rvMine.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, CheckLookActivity::class.java)
            // The tapped check item is taken from the adapter, whose list a scan leaves alone.
            intent.putExtra("data", mAdapter.getItem(position).content)
            startActivity(intent)

        }

        // Both location permissions must be granted before WaitActivity opens, with request code
        // 2; a partial grant does nothing.
        home_bt1.click {
            XXPermissions.with(this@Home1Fragment)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (all) {
                            startActivityForResult(
                                Intent(activity, WaitActivity::class.java),
                                2
                            )
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        // never means permanent denial, which the dialog can no longer fix, so the
                        // app's permission settings page is opened; otherwise only the toast is
                        // shown.
                        if (never) {
                            toast("请打开位置权限")
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面 跳转应用权限
                            XXPermissions.startPermissionActivity(activity, permissions)
                        } else {
                            toast("请打开位置权限")
                            Logger.d("TAG", "onDenied: +++++++++++1")
                        }
                    }
                })

        }
    }

    override fun initData() {

    }


    companion object {
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }

    /**
     * Clearing first keeps repeated resumes from stacking duplicate items; each item's content is
     * read from SaveUtil at this moment, so saved changes show up on the next resume.
     */
    override fun start() {
        mList.clear()
        mList.add(PublicBean(R.drawable.check1, "电视机", SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2, "插座", SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3, "照明", SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4, "感烟器", SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5, "淋浴头", SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6, "排气扇", SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7, "遥控器", SaveUtil.check7))
        mList.add(PublicBean(R.drawable.check9, "空调", SaveUtil.check9))
        mAdapter.setList(mList)
    }


    /**
     * start runs before the permission request, so the grid is filled even when permission is
     * denied and no scan begins.
     */
    override fun onResume() {
        super.onResume()
        start()
        // 申请权限

        XXPermissions.with(this)
            .permission(Permission.ACCESS_COARSE_LOCATION)
            .permission(Permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        getMyWifiInfo()

                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        toast("请打开位置权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面 跳转应用权限
                        XXPermissions.startPermissionActivity(activity, permissions)
                    } else {
                        toast("请打开位置权限")
                        Logger.d("TAG", "onDenied: +++++++++++1")
                    }
                }
            })
    }

    override fun onPause() {
        super.onPause()
        handler.removeMessages(1)
    }

    @SuppressLint("WifiManagerLeak")
    private fun getMyWifiInfo() {
        // Throws if the fragment is no longer attached to an activity.
        val wifiManager =
            activity!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager.isWifiEnabled) { // 判断WIFI是否开启
            val wifiInfo = wifiManager.connectionInfo
            // This combination of placeholder values is what the platform returns when location
            // permission is missing or Wi-Fi is not connected, so it is treated the same as no
            // connection. The tx/rx link speeds exist from Android 10; before it the link speed
            // stands for them.
            if (wifiInfo == null || (wifiInfo.ssid == "<unknown ssid>" && wifiInfo.ipAddress == 0 && (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) wifiInfo.txLinkSpeedMbps == -1
                        && wifiInfo.rxLinkSpeedMbps == -1 else wifiInfo.linkSpeed == -1) && wifiInfo.frequency == -1)
            ) { //无权限、不支持、未打开
                closeLin.visibility = View.VISIBLE
                openLin.visibility = View.GONE
            } else { //权限获取成功、已打开WLAN
                openLin.visibility = View.VISIBLE
                closeLin.visibility = View.GONE
                // discover only starts the probe threads and returns, so readArp reads the table
                // as it stands now; neighbours that answer this round's probes may only appear on
                // the next pass five seconds later.
                var ipAddress =  MacUtil.getLocalIPAddress()
                discover(ipAddress)
                readArp()
                // The platform returns the SSID in double quotes when it decodes as UTF-8, and
                // those quotes appear in the text.
                content.text = "Wifi名称: " + wifiInfo.ssid //wifi名称
            }
        } else { //WIFI关闭(NULL)
            closeLin.visibility = View.VISIBLE
            openLin.visibility = View.GONE
            content.text = "请连接WIFI"
        }
        // Reschedules itself every 5 seconds through the handler, whichever branch was taken, so
        // scanning repeats while the fragment is resumed; onPause removes the pending message, and
        // a call while not resumed (a permission answer) schedules none.
        val msg = Message()
        msg.what = 1
        if (isResumed) handler.sendMessageDelayed(msg, 5000)
    }


    private fun readArp() {
        // readArp refills mList with the discovered neighbours; the adapter keeps its own copy of
        // the check items.
        mList.clear()
        try {
            // From Android 10 on, apps cannot read /proc/net/arp, so the table is taken from the
            // output of IP_CMD instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val reader = BufferedReader(FileReader("/proc/net/arp"))
                reader.forEachLine {
                    try {
                        val line = it.trim { it <= ' ' }
                        // The MAC column ends at character 63, so shorter lines cannot hold a full
                        // entry; the header line contains "IP" and is skipped by the next check.
                        if (line.length < 63) return@forEachLine
                        if (line.uppercase(Locale.US).contains("IP")) return@forEachLine
                        val ipAddress = line.substring(0, 17).trim { it <= ' ' }
                        val flag = line.substring(29, 32).trim { it <= ' ' }
                        val macAddress = line.substring(41, 63).trim { it <= ' ' }
                        // Unresolved entries carry an all-zero MAC and are left out.
                        if (macAddress.contains("00:00:00:00:00:00")) return@forEachLine

                        mList.add(PublicBean(macAddress,ipAddress,flag))
                    } catch (e: Exception) {
                    }
                }
                reader.close()
            } else {
                try {
                    val process = Runtime.getRuntime().exec(IP_CMD)
                    process.waitFor()
                    // A failed command throws here; the outer catch swallows it, leaving mList
                    // empty for this pass.
                    if (process.exitValue() != 0) throw Exception("Unable to access ARP entries")
                    val reader = BufferedReader(
                        InputStreamReader(process.inputStream, "UTF-8")
                    )
                    reader.forEachLine {
                        try {
                            val splitted =
                                it.split(Regex("\\s+")).toTypedArray()
                            if (splitted.size > 4) {
                                val ipAddress = splitted[0]
                                val macAddress = splitted[4]
                                // A numeric literal is parsed without a DNS lookup; this filter
                                // drops IPv6 fe80:: entries and loopback.
                                val address = InetAddress.getByName(ipAddress)
                                if (address.isLinkLocalAddress || address.isLoopbackAddress) return@forEachLine
                                // The flag is 0 here because this output reports a state word
                                // rather than the hex flag column.
                                mList.add(PublicBean(macAddress,ipAddress,0))
                            }
                        } catch (e: Exception) {
                        }
                    }
                    reader.close()
                } catch (e: Exception) {
                }
            }
        } finally {
        }
    }


    // 向同网段 0..255 的每个地址发送 UDP 探测
    private fun discover(ipAddress: String) {
        // An empty address sends no probes.
        if (ipAddress == "") return
        val lastDot = ipAddress.lastIndexOf(".")
        val ipPrefix = ipAddress.substring(0, lastDot + 1)
        for (i in 0..255) {
            val ip = ipPrefix+i
            // One new thread per address on every pass, so 256 threads start each five-second
            // cycle.
            UDPThread(ip).start()
        }
    }


}

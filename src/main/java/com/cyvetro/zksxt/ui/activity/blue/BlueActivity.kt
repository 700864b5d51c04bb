/*
 * Lists the devices found in the phone's ARP neighbour table, looks up each device's MAC prefix on
 * a server and counts the results, with a paywall overlay for non-members. initView reads the
 * table into mList and sends one lookup per index through initMac. Each response sets that entry's
 * type and counters, then calls setnum and setList to refresh the counts and the sorted grid. The
 * handler shows or hides the overlay by membership (message 2) and re-polls Wi-Fi info every 5 s
 * (message 1). The back key and the back image both go through initDialog, which uses the close
 * text that start() fetches.
 */
package com.cyvetro.zksxt.ui.activity.blue

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.MacBean
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.bean.WifiContext
import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.VipActivity
import com.cyvetro.zksxt.ui.adapter.Wifi1Adapter
import com.cyvetro.zksxt.ui.view.CustomGridLayoutManager
import com.cyvetro.zksxt.utils.APKVersionCodeUtils
import com.cyvetro.zksxt.utils.Logger
import com.cyvetro.zksxt.utils.OkHttpUtils
import com.cyvetro.zksxt.utils.SaveUtil
import com.cyvetro.zksxt.utils.click
import com.cyvetro.zksxt.utils.UDPThread
import com.google.gson.Gson
import com.mumu.dialog.MMAlertDialog

import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.Locale

import kotlinx.android.synthetic.main.activity_blue.*

import org.json.JSONObject

class BlueActivity : BaseActivity() {
    lateinit var wifiInfo: WifiInfo
    var mData: List<BluetoothDevice> = java.util.ArrayList()
    var wifi1Adapter = Wifi1Adapter()
    var wifiAdapter = Wifi1Adapter()
    /**
     * Raw scan entries in read order. initMac and its callbacks address entries by index, so
     * entries must not be reordered or removed while lookups are in flight; a rescan replaces
     * them, and the identity check then drops late responses.
     */
    private var mList: MutableList<PublicBean> = java.util.ArrayList()
    /**
     * Every entry whose lookup returned a model. Because the size check comes after the add, the
     * top list gets only the first two (sizes 1 and 2 pass, 3 fails).
     */
    private var wifiList: MutableList<PublicBean> = java.util.ArrayList()
    /**
     * Sorted copy of mList shown in the grid, rebuilt by setList after each response.
     */
    private var list: MutableList<PublicBean> = java.util.ArrayList()
    private var string = java.util.ArrayList<String>()
    private var mLists: MutableList<PublicBean> = java.util.ArrayList()
    private var outStr: String = ""
    private var conStr: String = ""
    /**
     * Overwritten by setnum with mList.size, so it holds the total entry count. suspicious and
     * security only grow, one per matching response, until a rescan resets them.
     */
    private var unknown = 0
    /**
     * Run on API 29 and above instead of reading /proc/net/arp.
     */
    private var IP_CMD = "ip neighbor"
    private var suspicious = 0
    private var security = 0

    /**
     * Posts the app id and flavor. close_content becomes the dialog message and open_content the
     * overlay text. If data is null, both stay empty.
     */
    override fun start(){

        val jsonObject = JSONObject()
        jsonObject.put("app_id", 173)
        jsonObject.put("channel", APKVersionCodeUtils.getFlavor())

        Logger.d("test", "用户详情 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.WifiContext,jsonObject.toString(),object :OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:${data.toString()}" )
                val wifiContext = Gson().fromJson(data.toString(), WifiContext::class.java)
                wifiContext.data ?: return
                outStr = wifiContext.data.close_content
                conStr = wifiContext.data.open_content
                openTV.text = conStr
            }
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:$meg")
            }

        })
    }
    override fun onRestart() {
        super.onRestart()
        // Drops every pending message, including the queued 5 s Wi-Fi poll, so polling stops until
        // a message 1 is sent again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initView() {
        setTop("检测完成")
        toolbar_left_image_back?.setOnClickListener { initDialog() }
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))

        wife1List.layoutManager = CustomGridLayoutManager(this)
        wife1List.adapter = wifi1Adapter
        wifeTopList.layoutManager = LinearLayoutManager(this)
        wifeTopList.adapter = wifiAdapter

        // readArp must fill mList before the adapter is set and the lookups are started.
        getMyWifiInfo()
        readArp()
        // The grid first shows mList itself, unsorted, until the first response calls setList.
        wifi1Adapter.setList(mList)
        Log.i(TAG, "initView: +++++++++++" + mList.size)
        for (i in 0 until mList.size) {
            initMac(i)
        }
        // Rescan: counters are zeroed before readArp so the new counts start fresh. setList runs
        // at once with the new entries, before any response arrives.
        wife1_btn.click{
            mList.clear()
            list.clear()
            wifiList.clear()
            unknown = 0
            suspicious = 0
            security = 0
            wifi1Adapter.setList(list)
            wifiAdapter.setList(wifiList)
            readArp()
            for (i in 0 until mList.size) {
                initMac(i)
            }
            setList()
            setnum()
        }
        // Members get a scrollable grid with the overlay hidden and the full mList. Others are
        // sent to VipActivity.
        more_btn.click{
            if (SaveUtil.member) {
                val l = wife1List.layoutManager as CustomGridLayoutManager
                l.setScrollEnabled(true)
                setnum()
                blurView.visibility = View.GONE
                more_btn.visibility = View.GONE
                no_more.visibility = View.GONE
                openTV.visibility = View.GONE
                wifi1Adapter.setList(mList)
            } else {
                startActivity(Intent(this@BlueActivity, VipActivity::class.java))
            }
        }
        // Queued rather than run directly, so the overlay toggle happens after initView returns.
        handler.sendMessage(Message().apply { what = 2 })
        wifi1Adapter.setOnItemClickListener(object :
            Wifi1Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, item: PublicBean) {
                if (SaveUtil.member) {
                    var intent = Intent(this@BlueActivity, BlueCompleteActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    startActivity(intent)

                } else {
                    startActivity(Intent(this@BlueActivity, VipActivity::class.java))
                }
            }
        })
        wifiAdapter.setOnItemClickListener(object :
            Wifi1Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, item: PublicBean) {
                if (SaveUtil.member) {
                    var intent = Intent(this@BlueActivity, BlueCompleteActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    startActivity(intent)

                } else {
                    startActivity(Intent(this@BlueActivity, VipActivity::class.java))
                }
            }
        })
        setnum()
    }
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // getMyWifiInfo schedules the next message 1, so this loops every 5 s while Wi-Fi
                // stays enabled.
                1 -> {
                    getMyWifiInfo()
                }
                2 -> {
                    if (SaveUtil.member){
                        // Runs on every message 2 for a member whose remaining count is above
                        // zero.
                        if (SaveUtil.remainNum > 0){
                            upRemainNum()
                        }
                        more_btn.visibility = View.GONE
                        no_more.visibility = View.GONE
                        openTV.visibility = View.GONE
                        blurView.visibility = View.GONE
                    } else{
                        openTV.visibility = View.VISIBLE
                        more_btn.visibility = View.VISIBLE
                        no_more.visibility = View.VISIBLE
                        blurView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * Builds the vendor code from the first three octets of a colon-separated MAC, e.g.
     * "aa:bb:cc:dd:ee:ff" gives substrings (0,2),(3,5),(6,8) → "aa-bb-cc". Content shorter than 8
     * characters throws here.
     */
    private fun initMac(num: Int){
        val octet1 = mList[num].content.substring(0, 2)
        val octet2 = mList[num].content.substring(3, 5)
        val octet3 = mList[num].content.substring(6, 8)
        val code = "$octet1-$octet2-$octet3"
        // Captured so the callback can tell whether mList still holds this same entry object.
        val entry = mList[num]
        // Without a token, no request is sent and the entry keeps its initial type and counts.
        if (SaveUtil.token != null) {
            val jsonObject = JSONObject()
            jsonObject.put("token", SaveUtil.token)
            jsonObject.put("code", code)
            Logger.d("test", "mac json:$jsonObject")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.Mac, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
                    // Responses can arrive in any order and each writes only into mList[num]. A
                    // response that lands after a rescan refilled mList belongs to the old table
                    // and is dropped.
                    override fun onSuccess(data: JSONObject) {
                        if (mList.getOrNull(num) !== entry) return
                        Logger.d("test", "mac++++++++++++++++++ data:$data")
                        val macBean =
                            Gson().fromJson(data.toString(), MacBean::class.java)
                        // Any other status leaves the entry and counters unchanged but still
                        // refreshes the views.
                        if (macBean.status == 1) {
                            // Status 1 with no model marks the device suspicious (type 2). A model
                            // marks it type 1 and stores the model in price.
                            if (macBean.data == null || macBean.data.model== null) {
                                mList[num].type = 2
                                suspicious++
                            } else {
                                mList[num].type = 1
                                mList[num].price = macBean.data.model
                                security++
                                wifiList.add(mList[num])
                                if (wifiList.size < 3) {
                                    wifiAdapter.addData(mList[num])
                                }
                            }
                        }
                        setnum()
                        setList()
                    }
                    override fun onError(meg: String?) {
                        Logger.d("test", "请求验证码登录 meg:$meg")
                    }
                })
        }
    }
    /**
     * sortedBy is stable, so entries with the same type keep their ARP order. Type 1 sorts before
     * type 2.
     */
    private fun setList() {
        list = mList.sortedBy { it.type }.toMutableList()
        wifi1Adapter.setList(list)
    }

    private fun setnum() {
        unknown = mList.size
        num1.text = "" + unknown
        num2.text = "" + suspicious
        num3.text = "" + security
        numTv.text = suspicious.toString()
        blue_top.text = "" + suspicious
    }

    private fun discover(ip: String) {
        if ("" != ip) {
            val prefix = ip.substring(0, ip.lastIndexOf(".") + 1)
            var i = 0
            while (i <= 255) {
                var ip2 = prefix + i
                UDPThread(ip2).start()
                i++
            }
        }
    }

    private fun readArp() {
        // Below API 29 the file is parsed directly. Otherwise the ip command's output is parsed.
        if (Build.VERSION.SDK_INT < 29) {
            val bufferedReader = BufferedReader(FileReader("/proc/net/arp"))
            while (true) {
                val readLine = bufferedReader.readLine() ?: break
                try {
                    val line = readLine.trim { it <= ' ' }
                    // Fixed-column layout: IP in characters 0–17, flags 29–32, MAC 41–63. Shorter
                    // lines cannot hold a MAC and are skipped.
                    if (line.length < 63) continue
                    // Skip the header row of /proc/net/arp
                    if (line.toUpperCase(Locale.US).contains("IP")) continue
                    val ipAddress = line.substring(0, 17).trim { it <= ' ' }
                    val flag = line.substring(29, 32).trim { it <= ' ' }
                    val macAddress = line.substring(41, 63).trim { it <= ' ' }
                    // Rows whose MAC is all zeros are not listed.
                    if (!macAddress.contains("00:00:00:00:00:00")) {
                        Log.d(
                            TAG,
                            "readArp++++++++++++: mac= $macAddress ; ip= $ipAddress ;flag= $flag"
                        )
                        Log.d(TAG, "readArp++++++++++++: line= $line")
                        mList.add(PublicBean(macAddress, ipAddress, flag))
                    }
                } catch (e: Exception) {
                }
            }
            bufferedReader.close()
        } else {
            try {
                val process = Runtime.getRuntime().exec(IP_CMD)
                // Waits for the command to exit before reading. A non-zero exit code throws to the
                // outer catch and adds nothing.
                process.waitFor()
                if (process.exitValue() != 0) throw Exception("Unable to access ARP entries")
                val bufferedReader = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    try {
                        // Expects "ip dev iface lladdr mac state", so field 4 is the MAC. Rows
                        // with five or fewer fields, such as entries with no lladdr, are skipped.
                        val fields = line.split("\\s+".toRegex()).toTypedArray()
                        if (fields.size > 4) {
                            val ipv4 = fields[0]
                            val mac = fields[4]
                            val inetAddress = InetAddress.getByName(ipv4)
                            // Link-local and loopback neighbours, such as fe80:: entries, are left
                            // out.
                            if (!inetAddress.isLinkLocalAddress && !inetAddress.isLoopbackAddress) {
                                mList.add(PublicBean(mac, ipv4, 0))
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                bufferedReader.close()
            } catch (e: Exception) {
            }
        }
        Log.i(TAG, "readArp: +++++++++++++" + mList.size)
    }

    @SuppressLint("WifiManagerLeak")
    private fun getMyWifiInfo() {
        val wifiManager = getSystemService(WIFI_SERVICE) as WifiManager
        // When Wi-Fi is off, wifiInfo stays unset and no further poll is scheduled, which ends the
        // message 1 loop.
        if (wifiManager.isWifiEnabled) {
            wifiInfo = wifiManager.connectionInfo
            // Poll the connection info again in 5 s
            handler.sendMessageDelayed(Message().apply { what = 1 }, 5000)
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears pending polls so none runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    private fun initDialog() {
        // Members leave at once. Others get the purchase dialog, whose message is outStr.
        if (SaveUtil.member) {
            finish()
            return
        }

        MMAlertDialog.showDialog(
            this@BlueActivity,
            "提示",
            outStr,
            "取消",
            "立即购买",
            false,
            { dialog, _ ->
                dialog.dismiss()
                // Cancel closes the dialog and the activity. Buy opens VipActivity and keeps this
                // screen.
                finish()
            },
            { dialog, _ ->
                dialog.dismiss()
                startActivity(Intent(this@BlueActivity, VipActivity::class.java))
            })
    }

    override fun layoutId(): Int {
        return R.layout.activity_blue
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d(TAG, "您按的键是：$keyCode")
        // For back, super is not called, so the default back handling does not run and the dialog
        // decides whether the screen closes.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            initDialog()
            false
        } else super.onKeyDown(keyCode, event)
    }

}

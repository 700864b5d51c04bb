/*
 * Runs a five-second "一键检测" waiting screen while it looks for devices on the connected Wi-Fi
 * network. getMyWifiInfo starts a UDP probe thread for every address under the local prefix, then
 * reads the neighbor table into mList, and reschedules itself every 5 seconds. In parallel,
 * imgHandler loops through messages 2, 3, 4 and 5, raising the on-screen counter toward
 * mList.size. Message 10 on handler ends the wait after 5 seconds and moves on to BlueActivity.
 * onDestroy clears both handlers so that no delayed message runs after the screen is gone.
 */
package com.cyvetro.zksxt.ui.activity.blue

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.bean.PublicBean
import com.cyvetro.zksxt.utils.MacUtil
import com.cyvetro.zksxt.utils.UDPThread
import kotlinx.android.synthetic.main.activity_wait.*

import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.Locale

class WaitActivity : BaseActivity() {
    /**
     * Message 1 repeats the Wi-Fi scan and message 10 ends the wait; both are posted with a 5000
     * ms delay.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    getMyWifiInfo()
                }
                10 -> {
                    // The imgHandler steps keep re-posting each other, so they must be cleared
                    // here or they would go on running after the switch.
                    imgHandler.removeCallbacksAndMessages(null)
                    startActivityForResult(Intent(this@WaitActivity, BlueActivity::class.java),2)
                    finish()
                }
            }

        }
    }
    /**
     * Runs a four-step cycle at 500 ms per step (2 s per round) in which only steps 3 and 5 may
     * raise num.
     */
    var imgHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    val msg = Message()
                    msg.what = 3
                    sendMessageDelayed(msg, 500)
                }
                3 -> {
                    // Step 3 counts only once at least 3 devices are listed, and num never passes
                    // mList.size; with 5 entries num rises by 1 every 2 s and reaches 5 after
                    // about 10 s.
                    if (mList.size>=3){
                        if (num<mList.size){
                            num++;
                            textNum.text = "" + num
                        }
                    }
                    val msg = Message()
                    msg.what = 4
                    sendMessageDelayed(msg, 500)
                }
                4 -> {
                    val msg = Message()
                    msg.what = 5
                    sendMessageDelayed(msg, 500)
                }
                5 -> {
                    // Step 5 also counts only above 10 entries, so with 12 entries num rises by 2
                    // per round.
                    if (mList.size>10){
                        if (num<mList.size){
                            num++;
                            textNum.text = "" + num
                        }
                    }
                    val msg = Message()
                    msg.what = 2
                    sendMessageDelayed(msg, 500)
                }

            }

        }
    }

    /**
     * Command used on Android Q and later, where /proc/net/arp is not read.
     */
    private var IP_CMD: String ="ip neighbor"
    /**
     * mList is cleared and refilled on each readArp call, while num is only ever increased.
     */
    private val mList: MutableList<PublicBean> = ArrayList()
    private var num=0


    override fun initData() {

    }

    override fun initView() {
        setTop("一键检测")
        var typeFaceFontA =
            Typeface.createFromAsset(assets, "fonts/douyu.ttf");
        text2.typeface=typeFaceFontA
        text3.typeface=typeFaceFontA
        textNum.typeface=typeFaceFontA
        var button=findViewById<ImageButton>(R.id.toolbar_left_image_back)
        if (null!=button){
            button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))
        }
        getMyWifiInfo()
        waitLin.visibility=View.VISIBLE
        textNum.text = "" + num
        // The bar fills from 0 to 100 over 5000 ms, the same delay as message 10.
        progress.setProgressInTime(0, 100, 5000);
        var msg=Message()
        msg.what=10
        handler.sendMessageDelayed(msg,5000)
        var msgs=Message()
        msgs.what=2
        // Starts the counter cycle at once, without a delay.
        imgHandler.sendMessage(msgs)

    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_wait
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        imgHandler.removeCallbacksAndMessages(null)

    }

    @SuppressLint("WifiManagerLeak")
    private fun getMyWifiInfo() {
        val wm = getSystemService(WIFI_SERVICE) as WifiManager
        if (wm.isWifiEnabled) {
            val wi = wm.connectionInfo
            var isConnected = false
            // Any one sign counts as connected: a known SSID, a non-zero IP, a known link speed
            // (the tx/rx speeds on Q and later) or a frequency other than -1.
            if (null != wi && (wi.ssid != WifiManager.UNKNOWN_SSID || wi.ipAddress != 0 || (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) wi.txLinkSpeedMbps != WifiInfo.LINK_SPEED_UNKNOWN || wi.rxLinkSpeedMbps != WifiInfo.LINK_SPEED_UNKNOWN else wi.linkSpeed != WifiInfo.LINK_SPEED_UNKNOWN) || wi.frequency != -1)) {
                isConnected = true
            }
            if (isConnected) {
                val ipAddress = MacUtil.getLocalIPAddress()
                // readArp runs as soon as the threads start, not after they finish, so replies
                // from this round may only appear on the next 5-second pass.
                discover(ipAddress)
                readArp()
            }
        }
        // Rescheduled whether or not Wi-Fi was on, so scanning continues until the handler is
        // cleared.
        var msg=Message()
        msg.what=1
        handler.sendMessageDelayed(msg,5000)
    }

    private fun readArp() {
        mList.clear()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val bufferedReader = BufferedReader(FileReader("/proc/net/arp"))
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                try {
                    line = line.toString().trim { it <= ' ' }
                    // /proc/net/arp is read by fixed columns: IP at 0–17, flags at 29–32 and MAC
                    // at 41–63, so shorter lines and the header line (which contains "IP") are
                    // skipped.
                    if (line.toString().length < 63) {
                        continue
                    }
                    if (line.toString().toUpperCase(Locale.US).contains("IP")) {
                        continue
                    }
                    val ip = line.toString().substring(0, 17).trim { it <= ' ' }
                    val flag = line.toString().substring(29, 32).trim { it <= ' ' }
                    val mac = line.toString().substring(41, 63).trim { it <= ' ' }
                    // Entries whose MAC column is all zeros are dropped.
                    if (mac.contains("00:00:00:00:00:00")) {
                        continue
                    }
                    mList.add(PublicBean(mac, ip, flag))
                } catch (e: Exception) {
                }
            }
            bufferedReader.close()
            return
        }
        try {
            val process = Runtime.getRuntime().exec(IP_CMD)
            process.waitFor()
            // A non-zero exit lands in the outer catch and leaves mList empty.
            if (process.exitValue() != 0) {
                throw Exception("Unable to access ARP entries")
            }
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
            while (true) {
                val line = bufferedReader.readLine() ?: break
                try {
                    val split = line.split("\\s+".toRegex()).toTypedArray()
                    if (split.size > 4) {
                        val ip = split[0]
                        val mac = split[4]
                        val inetAddress = InetAddress.getByName(ip)
                        // getByName does no DNS lookup for a numeric address; link-local and
                        // loopback neighbors are left out.
                        if (inetAddress.isLinkLocalAddress || inetAddress.isLoopbackAddress) {
                            continue
                        }
                        // This path has no flag column, so 0 is stored instead.
                        mList.add(PublicBean(mac, ip,0))
                    }
                } catch (e: Exception) {
                }
            }
            bufferedReader.close()
            return
        } catch (e: Exception) {
        }
    }
    private fun discover(ipAddress: String) {
        if (ipAddress != "") {
            val prefix = ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1)
            var i = 0
            // Probe every host 0..255 on the local subnet
            while (true) {
                val ip = prefix + i
                UDPThread(ip).start()
                if (++i > 255) {
                    return
                }
            }
        }
    }
}

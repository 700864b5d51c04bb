package com.cyvetro.zksxt

import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import com.cyvetro.zksxt.utils.SaveUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress
import stubs.server.ApiServer

/** The API stand-in for the tests: one per sandbox, on a free port that the app's ApiConfig is pointed at. */
object Api {
    /**
     * Port 0 lets the OS pick a free port. The property is set right after start, before any
     * screen reads it.
     */
    val server: ApiServer by lazy {
        ApiServer(0).apply { start(); System.setProperty("zksxt.api", baseUrl) }
    }

    private val http = OkHttpClient()

    fun get(path: String): JSONObject =
        JSONObject(http.newCall(Request.Builder().url(server.baseUrl + path).build()).execute().body!!.string())

    fun post(path: String, json: JSONObject): JSONObject = JSONObject(
        http.newCall(Request.Builder().url(server.baseUrl + path)
            .post(json.toString().toRequestBody("application/json".toMediaType())).build()).execute().body!!.string()
    )

    /** Logs [mobile] in through the stand-in's HTTP API and stores the token as the app's login does. */
    fun loginAs(mobile: String): String {
        // The code is read from the server's record instead of an SMS, and is sent back with the
        // msg_id of this request.
        val msgId = get("api/sms?mobile=$mobile&app_id=173").getString("msg_id")
        val token = post("api/login", JSONObject().put("app_id", 173).put("mobile", mobile)
            .put("code", server.lastCode(mobile)).put("msg_id", msgId).put("channel", "official")).getString("token")
        SaveUtil.token = token
        return token
    }
}

/** Runs the main looper until [done] holds: the app's HTTP answers arrive on it from OkHttp's threads. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    // Times out with an IllegalStateException from check(). The sleep gives OkHttp's threads time
    // to post their answers.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * setup() runs create, start and resume and makes the activity visible.
 */
fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get()

/** The activity [from] started last, or null. */
fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity

/** Connects the Wi-Fi to [ssid] with the address 127.0.0.1, so that the app's subnet probes stay on loopback. */
fun connectWifi(ssid: String = "TestNet") {
    val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
    val info = ShadowWifiInfo.newInstance()
    shadowOf(info).setSSID(ssid)
    shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
    shadowOf(wifi).setConnectionInfo(info)
    wifi.isWifiEnabled = true
}

/** Writes the neighbour table that the stand-in `ip` (src/test/bin) prints, as "IP MAC" pairs. */
fun neighbours(vararg entries: Pair<String, String>) {
    // NEIGHBOURS must be set in the environment; if it is not, File(null) throws a
    // NullPointerException.
    File(System.getenv("NEIGHBOURS")).writeText(
        entries.joinToString("") { (ip, mac) -> "$ip dev wlan0 lladdr $mac REACHABLE\n" })
}

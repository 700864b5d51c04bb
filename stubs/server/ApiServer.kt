// Stand-in for the operator's API server (HTTP side), written from the app's calls (constant.ApiConfig callers).
// JDK HttpServer on 127.0.0.1 only; JSON via Gson; state and rules in ServerState.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class ApiServer(private val port: Int = 8173, ouiCsv: String = "/usr/share/ieee-data/oui.csv") {
    private val state = ServerState(ouiCsv)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:<bound port>/" (port 0 binds a free port on start). */
    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: port}/"

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newSingleThreadExecutor().also { s.executor = it }
        s.createContext("/") { ex ->
            try { handle(ex) } catch (e: Exception) {
                e.printStackTrace()
                runCatching { json(ex, 500, obj("status" to -1, "msg" to e.toString())) }
            } finally { ex.close() }
        }
        s.start()
        server = s
        println("[stub api] listening on $baseUrl")
    }

    fun stop() { server?.stop(0); executor?.shutdownNow(); server = null; executor = null }

    // --- state for tests and the start command ---
    fun lastCode(mobile: String): String? = synchronized(state) { state.lastCode(mobile) }
    fun setOpenTime(seconds: Int) = synchronized(state) { state.openTime = seconds }
    fun setChannel(code: String, status: Int, statusNum: Int) = synchronized(state) { state.setChannel(code, status, statusNum) }
    fun setMembership(mobile: String, memberType: Int, memberTime: Long?, remainNum: Int) = synchronized(state) {
        val u = state.user(mobile) ?: throw IllegalArgumentException("no user $mobile")
        u.memberType = memberType; u.memberTime = if (memberType == 1) null else memberTime; u.remainNum = remainNum
    }
    fun setTourist(mobile: String, isTourist: Int) = synchronized(state) {
        (state.user(mobile) ?: throw IllegalArgumentException("no user $mobile")).isTourist = isTourist
    }
    fun tokenOf(mobile: String): String? = synchronized(state) { state.user(mobile)?.token }
    /** A snapshot of the user's record, or null. */
    fun user(mobile: String): User? = synchronized(state) { state.user(mobile)?.copy() }
    /** The server side of a paid Alipay order: true when a pending order was found and paid. */
    fun payOrder(orderString: String): Boolean = synchronized(state) { state.pay(orderString) }

    // --- HTTP ---
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        val get = ex.requestMethod == "GET"
        if (get && path in PAGES) return send(ex, 200, "text/html; charset=utf-8", page(path).toByteArray())
        if (get && path == "avatar.png") return send(ex, 200, "image/png", AVATAR)
        if (path != "api/sms" && path !in POSTS) return json(ex, 404, obj("status" to -1, "msg" to "not found"))
        if (get != (path == "api/sms")) return json(ex, 405, obj("status" to -1, "msg" to "method not allowed"))
        val req: JsonObject = if (get) JsonObject().apply { query(ex.requestURI.rawQuery).forEach { (k, v) -> addProperty(k, v) } }
        else try { JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject }
        catch (e: Exception) { return json(ex, 400, obj("status" to -1, "msg" to "bad json")) }
        json(ex, 200, synchronized(state) { answer(path, req) })
    }

    private fun answer(path: String, r: JsonObject): JsonObject = when (path) {
        "api/open_time" -> obj("data" to obj("open_time" to state.openTime))
        "api/sms" -> state.issueCode(r.str("mobile")).let { if (it != null) obj("msg_id" to it) else obj("status" to -1, "msg_id" to null) }
        "api/login" -> if (r.has("token") && !r.has("code")) {
            val u = state.loginByToken(r.str("token"))
            if (u != null) obj("status" to 1, "token" to u.token, "channel" to r.str("channel")) else obj("status" to -1)
        } else {
            val (status, u) = state.login(r.str("mobile"), r.str("code"), r.str("msg_id"))
            if (u != null) obj("status" to status, "token" to u.token, "channel" to r.str("channel")) else obj("status" to status)
        }
        "api/user", "api/user/detail" -> obj("data" to state.byToken(r.str("token"))?.let(::userJson))
        "api/user/use" -> state.useOne(r.str("token")).let { if (it != null) obj("status" to 1, "data" to obj("remain_num" to it)) else obj("status" to -1) }
        "api/channel" -> obj("data" to JsonArray().apply { state.channel(r.str("code"))?.let { (s, n) -> add(obj("status" to s, "statusNum" to n)) } })
        "api/user/edit" -> state.byToken(r.str("token"))?.let { u ->
            r.str("name")?.takeIf { it.isNotBlank() }?.let { u.name = it.trim() }
            r.str("avatar")?.takeIf { it.isNotBlank() }?.let { u.avatar = it }
            obj("status" to 1)
        } ?: obj("status" to -1)
        "api/user/delete" -> obj("status" to if (state.delete(r.str("token"), r.str("id")?.toIntOrNull())) 1 else -1)
        "api/wifi_context" -> obj("data" to obj("open_content" to state.openContent, "close_content" to state.closeContent))
        "api/mac" -> if (state.byToken(r.str("token")) == null) obj("status" to -1)
            else obj("status" to 1, "data" to state.vendor(r.str("code"))?.let { obj("model" to it) })
        "api/vip/plans" -> obj("status" to 1, "data" to JsonArray().apply {
            state.plans().forEach { add(obj("id" to it.id, "money" to it.money, "day_time" to it.dayTime, "avg" to it.avg)) } })
        "api/vip/order" -> state.order(r.str("token"), r.str("id")?.toIntOrNull()).let { if (it != null) obj("status" to 1, "data" to it) else obj("status" to -1) }
        else -> obj("status" to -1)
    }

    private fun userJson(u: User): JsonObject {
        state.expire(u)
        return obj("id" to u.id, "name" to u.name, "mobile" to u.mobile, "avatar" to (u.avatar ?: baseUrl + "avatar.png"),
            "member_type" to u.memberType, "member_time" to u.memberTime, "remain_num" to u.remainNum,
            "login_num" to u.loginNum, "is_tourist" to u.isTourist)
    }

    private fun page(path: String): String {
        val (title, body) = when (path) {
            "page/clause" -> "用户协议" to "欢迎使用本应用。使用本应用的房间检测功能，即表示您同意本协议。检测结果仅供参考。会员服务按所购套餐的期限或次数提供。"
            "page/private" -> "隐私政策" to "本应用仅在检测时读取本机所连 Wi-Fi 中的设备地址，用于查询设备厂商；登录需要您的手机号码。我们不会向第三方出售您的信息。"
            else -> "联系客服" to "如有问题，请在“意见反馈”中留言，或致电客服（工作日 9:00–18:00）。"
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>$title</title></head><body><h2>$title</h2><p>$body</p></body></html>"
    }

    private fun json(ex: HttpExchange, code: Int, body: JsonObject) =
        send(ex, code, "application/json; charset=utf-8", body.toString().toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private companion object {
        val PAGES = setOf("page/clause", "page/private", "page/service")
        val POSTS = setOf("api/open_time", "api/login", "api/user", "api/user/detail", "api/user/use", "api/channel",
            "api/user/edit", "api/user/delete", "api/wifi_context", "api/mac", "api/vip/plans", "api/vip/order")
        /** An 8x8 PNG: a plain head-and-shoulders figure. */
        val AVATAR: ByteArray by lazy { BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).let { img ->
            for (y in 0 until 8) for (x in 0 until 8) {
                val dx = x - 3.5; val figure = (y in 1..3 && dx * dx < 2.5) || (y >= 5 && dx * dx < 9)
                img.setRGB(x, y, if (figure) 0xFFFFFF else 0x4A90E2)
            }
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        } }

        fun query(raw: String?): List<Pair<String, String>> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

        fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

        fun obj(vararg kv: Pair<String, Any?>) = JsonObject().apply {
            for ((k, v) in kv) add(k, when (v) {
                null -> JsonNull.INSTANCE; is JsonElement -> v; is Number -> com.google.gson.JsonPrimitive(v)
                else -> com.google.gson.JsonPrimitive(v.toString())
            })
        }
    }
}

// Stand-in for the operator's API server (its state and rules), written from the app's calls
// (constant.ApiConfig callers). In memory only; every answer is computed here.
package stubs.server

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom

/** One account. member_type 1 = none (memberTime null), 7 = count of uses (remainNum), others = until memberTime (epoch s). */
data class User(
    val id: Int, val mobile: String, var name: String, var avatar: String?,
    var memberType: Int = 1, var memberTime: Long? = null, var remainNum: Int = 0,
    var loginNum: Int = 0, var isTourist: Int = 0, var token: String = "",
)

data class Plan(val id: Int, val money: String, val dayTime: Int) {
    val avg: String get() = BigDecimal(money).divide(BigDecimal(dayTime), 2, RoundingMode.HALF_UP).toPlainString()
}

data class Order(val outTradeNo: String, val mobile: String, val plan: Plan, var paid: Boolean = false)

/** All state and rules; every member is called under the ApiServer's lock. */
class ServerState(private val ouiCsv: String) {
    private val rnd = SecureRandom()
    private val users = LinkedHashMap<String, User>()          // by mobile
    private val codes = HashMap<String, Pair<String, String>>() // msg_id -> (mobile, code); removed when spent
    private val lastCodes = HashMap<String, String>()           // mobile -> last issued code
    private val channels = HashMap<String, Pair<Int, Int>>()    // channel code -> (status, statusNum)
    private val plans = sortedMapOf(1 to Plan(1, "18.00", 30), 2 to Plan(2, "45.00", 90), 3 to Plan(3, "128.00", 365))
    private val orders = HashMap<String, Order>()
    private var nextId = 1001
    var openTime = 1
    val openContent = "开通会员查看全部设备"
    val closeContent = "确定要退出检测吗？"

    private fun hex(bytes: Int) = ByteArray(bytes).also(rnd::nextBytes).joinToString("") { "%02x".format(it) }
    private fun now() = System.currentTimeMillis() / 1000

    fun byToken(token: String?): User? = token?.takeIf { it.isNotEmpty() }?.let { t -> users.values.firstOrNull { it.token == t } }
    fun user(mobile: String): User? = users[mobile]?.also(::expire)
    fun lastCode(mobile: String): String? = lastCodes[mobile]

    /** A membership that has run out (time passed, or no uses left) is no membership. */
    fun expire(u: User) {
        val over = when (u.memberType) { 1 -> false; 7 -> u.remainNum <= 0; else -> (u.memberTime ?: 0) <= now() }
        if (over) { u.memberType = 1; u.memberTime = null; u.remainNum = 0 }
    }

    /** Issues a new 4–6 digit code under a new msg_id; null for a number that isn't a mainland mobile. */
    fun issueCode(mobile: String?): String? {
        if (mobile == null || !Regex("1\\d{10}").matches(mobile)) return null
        val code = (1..4 + rnd.nextInt(3)).joinToString("") { rnd.nextInt(10).toString() }
        val msgId = hex(8)
        codes[msgId] = mobile to code
        lastCodes[mobile] = code
        // The code is only printed to the console here; the operator's server would send it by
        // SMS.
        println("[stub api] SMS code for $mobile: $code (msg_id $msgId)")
        return msgId
    }

    /** Code login: 1 and the user with a new token; -1 unknown/spent msg_id; -2 wrong code. */
    fun login(mobile: String?, code: String?, msgId: String?): Pair<Int, User?> {
        val issued = codes[msgId ?: ""]
        if (issued == null || issued.first != mobile) return -1 to null
        if (issued.second != code) return -2 to null
        codes.remove(msgId)
        val u = users.getOrPut(mobile) { User(nextId++, mobile, "用户" + mobile.takeLast(4), null) }
        u.token = hex(16)
        u.loginNum++
        return 1 to u
    }

    /** Token login: 1 and the same token when known. */
    fun loginByToken(token: String?): User? = byToken(token)?.also { it.loginNum++ }

    fun delete(token: String?, id: Int?): Boolean {
        val u = byToken(token) ?: return false
        if (u.id != id) return false
        users.remove(u.mobile)
        return true
    }

    fun useOne(token: String?): Int? {
        val u = byToken(token)?.also(::expire) ?: return null
        if (u.memberType != 7 || u.remainNum <= 0) return null
        u.remainNum--
        return u.remainNum.also { expire(u) }
    }

    /** The channel's setting, or null for a channel that has none (answered as an empty list). */
    fun channel(code: String?) = channels[code ?: ""]
    fun setChannel(code: String, status: Int, statusNum: Int) { channels[code] = status to statusNum }
    fun plans(): List<Plan> = plans.values.toList()

    /** A new pending order for a plan, as the Alipay app-pay order string that PayTask.payV2 takes. */
    fun order(token: String?, planId: Int?): String? {
        val u = byToken(token) ?: return null
        val plan = plans[planId ?: -1] ?: return null
        val no = "%d%s".format(System.currentTimeMillis(), hex(4))
        orders[no] = Order(no, u.mobile, plan)
        val biz = """{"out_trade_no":"$no","total_amount":"${plan.money}","subject":"会员${plan.dayTime}天","product_code":"QUICK_MSECURITY_PAY"}"""
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        // Unlike a real Alipay app-pay order string, this one carries no sign or sign_type.
        return "app_id=173&biz_content=${enc(biz)}&charset=utf-8&method=alipay.trade.app.pay" +
            "&out_trade_no=$no&total_amount=${plan.money}&timestamp=${enc(now().toString())}"
    }

    /** Marks a pending order paid (given its order string or number) and extends that user's membership. */
    fun pay(orderString: String): Boolean {
        val no = orderString.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "out_trade_no" && it.size == 2 }?.let { URLDecoder.decode(it[1], "UTF-8") } ?: orderString
        val o = orders[no]?.takeIf { !it.paid } ?: return false
        val u = users[o.mobile] ?: return false
        o.paid = true
        expire(u)
        val from = if (u.memberType == 1 || u.memberType == 7) now() else maxOf(now(), u.memberTime ?: 0)
        u.memberType = 2; u.remainNum = 0
        u.memberTime = from + o.plan.dayTime * 86400L
        return true
    }

    // The IEEE OUI registry (MA-L), loaded once on first use: assignment (6 hex digits) -> organisation name.
    private val oui: Map<String, String> by lazy {
        val rows = parseCsv(File(ouiCsv).readText())
        rows.drop(1).filter { it.size >= 3 }.associate { it[1].trim().uppercase() to it[2].trim() }
    }

    /** The registered organisation for the first 3 bytes of a MAC ("a4-5e-60", "A4:5E:60…"); null when none or malformed. */
    fun vendor(code: String?): String? {
        val hex = code?.replace(Regex("[-:.\\s]"), "")?.uppercase() ?: return null
        if (hex.length < 6 || !Regex("[0-9A-F]{6}").matches(hex.take(6))) return null
        return oui[hex.take(6)]
    }

    private fun parseCsv(text: String): List<List<String>> {
        val rows = ArrayList<List<String>>(); var row = ArrayList<String>(); val f = StringBuilder()
        var q = false; var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                q && c == '"' && i + 1 < text.length && text[i + 1] == '"' -> { f.append('"'); i++ }
                c == '"' -> q = !q
                q -> f.append(c)
                c == ',' -> { row.add(f.toString()); f.setLength(0) }
                c == '\n' -> { row.add(f.toString()); f.setLength(0); rows.add(row); row = ArrayList() }
                c != '\r' -> f.append(c)
            }
            i++
        }
        if (f.isNotEmpty() || row.isNotEmpty()) { row.add(f.toString()); rows.add(row) }
        return rows
    }
}

// Stand-in for the owner backend server: the real one can't be had here. A small HTTP server on
// loopback (the JDK's com.sun.net.httpserver), its own code, serving exactly the calls of the app's
// ApiService (network/api/ApiService.kt) at the same paths. State is kept in memory (ServerState),
// seeded from seed.json beside this class; every answer is computed from that state and the request.
// Register and login set a session cookie ("sessionid") that the later calls must carry; unregister
// ends it. Errors are CommonError bodies {result, error_message} with a non-2xx status.
//
// Start it in-process: `val server = StandInServer(); val url = server.start()` (port 0 = any free port)
// and point the app at url (OwnerSettings.setHost / ApiClient.baseUrl). From a shell:
// `StandInServer.main(arrayOf("8080"))` starts it on that port and prints its URL.
package kr.co.dordetro.owner.stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StandInServer @JvmOverloads constructor(seedJson: String = defaultSeed()) {

    /** The server's state: tests put orders, restaurants and flags in and read what was kept. */
    val state = ServerState(ServerState.parse(seedJson))

    private var server: HttpServer? = null
    private val requests = ArrayList<String>()

    /** "http://127.0.0.1:<port>" once started. */
    var baseUrl: String = ""
        private set

    /** Starts on loopback; port 0 takes any free port. Returns the base URL. */
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, Reply(500, errorJson("error", "Server stand-in failed: $e")))
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The requests served so far, as "METHOD /path?query", oldest first. */
    fun requests(): List<String> = synchronized(requests) { ArrayList(requests) }

    // shortcuts for tests
    fun lastVerificationCode(phone: String): String? = state.lastVerificationCode(phone)

    fun putOrder(orderJson: String) = state.putOrder(ServerState.parse(orderJson))

    fun putRestaurant(restaurantJson: String) = state.putRestaurant(ServerState.parse(restaurantJson))

    /** An owner: {"phone", "restaurants": [ids], "show_mall", "billing_new", "blocked"}. */
    fun putOwner(ownerJson: String) = state.putOwner(ServerState.parse(ownerJson))

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val query = parseForm(exchange.requestURI.rawQuery)
        synchronized(requests) { requests.add("$method ${exchange.requestURI}") }
        val form = if (method == "POST") parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()
        val session = sessionOf(exchange)
        val host = exchange.requestHeaders.getFirst("Host")?.let { "http://$it" } ?: baseUrl

        val takeout = Regex("/owner/api/takeout/([^/]+)/").matchEntire(path)
        val reply = when {
            method == "GET" && path == "/owner/api/service_info/" -> state.serviceInfo()
            method == "POST" && path == "/owner/api/verification/" -> state.sendVerificationCode(form["phone_number"])
            method == "POST" && path == "/owner/api/unregister/" -> state.unregister(form["secret_key"])
            method == "POST" && path == "/owner/api/register/" -> state.register(form)
            method == "POST" && path == "/owner/api/login/" -> state.login(form)
            method == "GET" && path == "/owner/api/mall_link/" -> state.mallAccessLink(query["secret_key"])
            method == "GET" && path == "/owner/api/oe_pause/exist/" -> state.pauseExist(session)
            method == "GET" && path == "/owner/api/restaurants/" -> state.restaurantList(session)
            method == "POST" && path == "/owner/api/contact/" -> state.contact(session, form)
            method == "GET" && path == "/owner/api/billing/new_badge/" -> state.billingNewBadge(session)
            method == "GET" && takeout != null -> state.takeoutCheck(session, URLDecoder.decode(takeout.groupValues[1], "UTF-8"))
            method == "GET" && path == "/owner/api/orders/" -> state.orderList(session, query["status"], query["last_order_number"], host)
            method == "POST" && path == "/owner/api/push_token/" -> state.registerPushToken(session, form)
            method == "POST" && path == "/owner/api/push_token/delete/" -> state.unregisterPushToken(session, form)
            else -> Reply(404, errorJson("error", "No such call: $method $path"))
        }
        respond(exchange, reply)
    }

    private fun respond(exchange: HttpExchange, reply: Reply) {
        reply.sessionCookie?.let { id ->
            exchange.responseHeaders.add("Set-Cookie",
                    if (id.isEmpty()) "$SESSION_COOKIE=; Max-Age=0; Path=/" else "$SESSION_COOKIE=$id; Path=/")
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun errorJson(result: String, message: String) = JsonObject().apply {
        addProperty("result", result)
        addProperty("error_message", message)
    }

    private fun sessionOf(exchange: HttpExchange): String? =
            exchange.requestHeaders["Cookie"].orEmpty()
                    .flatMap { it.split(';') }
                    .map { it.trim() }
                    .firstOrNull { it.startsWith("$SESSION_COOKIE=") }
                    ?.substringAfter('=')
                    ?.takeIf { it.isNotEmpty() }

    private fun parseForm(encoded: String?): Map<String, String> =
            encoded.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
                URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }

    companion object {
        const val SESSION_COOKIE = "sessionid"
        private val gson = Gson()

        /** The seed data: stubs/resources/kr/co/dordetro/owner/stub/server/seed.json. */
        @JvmStatic
        fun defaultSeed(): String =
                InputStreamReader(StandInServer::class.java.getResourceAsStream("seed.json")!!, Charsets.UTF_8).use { it.readText() }

        /** Starts the server on the port given (default 8080) and serves until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val url = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
            println("Owner server stand-in serving at $url")
            Thread.currentThread().join()
        }
    }
}

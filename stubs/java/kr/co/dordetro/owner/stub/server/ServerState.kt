// Part of the owner-server stand-in (see StandInServer): the server's state, in memory, seeded from
// seed.json beside this class (stubs/resources/kr/co/dordetro/owner/stub/server/seed.json). Every
// answer of the server is computed here from this state and the request.
package kr.co.dordetro.owner.stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.util.UUID

/** A reply: HTTP status, JSON body and the session cookie to set ("" ends the session, null leaves it). */
class Reply(val status: Int, val body: JsonElement, val sessionCookie: String? = null)

/** A registered device: what register gave it and what it has told the server since. */
class Device(val secretKey: String, val appId: String, val phone: String, var deviceId: String,
             var platform: String, var appVersion: String) {
    val pushTokens: MutableSet<String> = LinkedHashSet()
}

/** An inquiry sent with the contact call, as kept. */
class Contact(val restaurantName: String, val phoneNumber: String, val content: String, val appId: String?)

class ServerState(seed: JsonObject) {
    private var serviceInfo: JsonObject = seed.getAsJsonObject("service_info") ?: JsonObject()
    private val restaurants = LinkedHashMap<String, JsonObject>()
    private val owners = LinkedHashMap<String, JsonObject>()
    private val orders = ArrayList<JsonObject>()
    private val devices = LinkedHashMap<String, Device>()
    private val sessions = HashMap<String, String>()
    private val codes = HashMap<String, String>()
    private val codeRequests = HashMap<String, Int>()
    private val contacts = ArrayList<Contact>()
    private val random = SecureRandom()
    private var nextAppId = 1001

    init {
        seed.getAsJsonArray("restaurants")?.forEach { putRestaurant(it.asJsonObject) }
        seed.getAsJsonArray("owners")?.forEach { val owner = it.asJsonObject; owners[digits(owner.str("phone"))] = owner }
        seed.getAsJsonArray("orders")?.forEach { putOrder(it.asJsonObject) }
    }

    // ---- the API ----

    @Synchronized
    fun serviceInfo(): Reply = Reply(200, serviceInfo.deepCopy())

    @Synchronized
    fun sendVerificationCode(phoneNumber: String?): Reply {
        val phone = digits(phoneNumber)
        val owner = owners[phone]
        return when {
            phone.length !in 10..11 || !phone.startsWith("01") -> error(400, "sms_error", "SMS can't be sent to $phoneNumber")
            owner != null && owner.bool("blocked") -> error(403, "error", "This number must be unregistered at the customer center")
            owner == null || restaurantIdsOf(phone).isEmpty() -> error(404, "no_restaurant_found", "No restaurant is registered with $phoneNumber")
            (codeRequests[phone] ?: 0) >= MAX_CODE_REQUESTS -> error(429, "ban_error", "Too many verification requests")
            else -> {
                codeRequests[phone] = (codeRequests[phone] ?: 0) + 1
                codes[phone] = String.format("%04d", random.nextInt(10000))
                ok()
            }
        }
    }

    @Synchronized
    fun register(form: Map<String, String>): Reply {
        val phone = digits(form["phone_number"])
        val deviceId = form["device_id"].orEmpty()
        val code = form["veri_code"].orEmpty()
        if (phone.isEmpty() || deviceId.isEmpty() || code.isEmpty()) {
            return error(400, "error", "phone_number, device_id and veri_code are needed")
        }
        if (codes[phone] == null || codes[phone] != code) {
            return error(400, "invalid_code", "The verification code is wrong")
        }
        val others = devices.values.filter { it.phone == phone && it.deviceId != deviceId }
        if (others.isNotEmpty() && form["force_register"] != "true") {
            return error(409, "already_registered", "This number is registered on another device")
        }
        devices.values.filter { it.phone == phone }.forEach { forget(it) }
        val device = Device(UUID.randomUUID().toString().replace("-", ""), "A" + nextAppId++, phone, deviceId,
                form["platform"].orEmpty(), form["app_version"].orEmpty())
        form["token"]?.takeIf { it.isNotEmpty() }?.let { device.pushTokens.add(it) }
        devices[device.secretKey] = device
        codes.remove(phone)
        codeRequests.remove(phone)
        val body = ownerBody(device)
        body.addProperty("secret_key", device.secretKey)
        return Reply(200, body, newSession(device))
    }

    @Synchronized
    fun login(form: Map<String, String>): Reply {
        val device = devices[form["secret_key"].orEmpty()]
        if (device == null || device.phone != digits(form["phone_number"])) {
            // a refused login is a result, not an HTTP error (the app filters result "error")
            return Reply(200, errorBody("error", "The device is not registered"))
        }
        form["device_id"]?.takeIf { it.isNotEmpty() }?.let { device.deviceId = it }
        form["app_version"]?.takeIf { it.isNotEmpty() }?.let { device.appVersion = it }
        form["token"]?.takeIf { it.isNotEmpty() }?.let { device.pushTokens.add(it) }
        return Reply(200, ownerBody(device), newSession(device))
    }

    @Synchronized
    fun unregister(secretKey: String?): Reply {
        val device = devices[secretKey.orEmpty()] ?: return error(404, "error", "The device is not registered")
        forget(device)
        return Reply(200, ok().body, "")
    }

    @Synchronized
    fun mallAccessLink(secretKey: String?): Reply {
        val device = devices[secretKey.orEmpty()] ?: return error(403, "error", "The device is not registered")
        val malls = restaurantsOf(device).mapNotNull { it.getAsJsonObject("company") }
                .filter { it.str("mall_url").isNotEmpty() }
                .distinctBy { it.str("company_number") }
        return when (malls.size) {
            0 -> error(404, "no_mall", "No shopping mall is linked to your restaurants")
            1 -> Reply(200, JsonObject().apply {
                addProperty("result", "ok")
                addProperty("url", malls[0].str("mall_url"))
            })
            else -> Reply(200, JsonObject().apply {
                addProperty("result", "several_options")
                add("options", JsonArray().apply {
                    malls.forEach { mall ->
                        add(JsonObject().apply {
                            addProperty("name", mall.str("name"))
                            addProperty("url", mall.str("mall_url"))
                            addProperty("company_number", mall.str("company_number"))
                        })
                    }
                })
            })
        }
    }

    @Synchronized
    fun pauseExist(session: String?): Reply {
        val device = deviceOf(session) ?: return loginNeeded()
        return Reply(200, JsonObject().apply { addProperty("paused", restaurantsOf(device).any { it.bool("paused") }) })
    }

    @Synchronized
    fun restaurantList(session: String?): Reply {
        val device = deviceOf(session) ?: return loginNeeded()
        val list = restaurantsOf(device)
        return Reply(200, JsonObject().apply {
            addProperty("result", "ok")
            add("restaurants", JsonArray().apply { list.forEach { add(restaurantBody(it)) } })
            addProperty("last_review_time", list.map { it.str("last_review_time") }.maxOrNull() ?: "")
        })
    }

    @Synchronized
    fun billingNewBadge(session: String?): Reply {
        val device = deviceOf(session) ?: return loginNeeded()
        return Reply(200, JsonObject().apply { addProperty("result", owners[device.phone]?.bool("billing_new") ?: false) })
    }

    @Synchronized
    fun takeoutCheck(session: String?, id: String): Reply {
        val device = deviceOf(session) ?: return loginNeeded()
        val restaurant = restaurantsOf(device).firstOrNull { it.str("id") == id }
                ?: return error(404, "error", "No restaurant $id among yours")
        return Reply(200, JsonObject().apply {
            addProperty("id", id.toIntOrNull() ?: 0)
            addProperty("name", restaurant.str("name"))
            addProperty("enable", restaurant.bool("takeout"))
        })
    }

    @Synchronized
    fun contact(session: String?, form: Map<String, String>): Reply {
        val content = form["content"].orEmpty()
        if (content.isBlank()) {
            return error(400, "error", "The inquiry is empty")
        }
        contacts.add(Contact(form["restaurant_name"].orEmpty(), form["phone_number"].orEmpty(), content, deviceOf(session)?.appId))
        return ok()
    }

    @Synchronized
    fun orderList(session: String?, status: String?, lastOrderNumber: String?, baseUrl: String): Reply {
        val device = deviceOf(session) ?: return orderError(403, "Login is needed")
        val mine = restaurantIdsOf(device.phone)
        val all = orders.filter { it.getAsJsonObject("restaurant")?.str("id") in mine }
                .sortedWith(compareByDescending<JsonObject> { it.str("submitted_at") }.thenByDescending { it.get("id")?.asLong ?: 0L })
        val waiting = all.filter { it.str("status") in WAITING_STATUSES }
        val processing = all.filter { it.str("status") !in WAITING_STATUSES }
        val list = when (status) {
            "waiting" -> waiting
            "processing" -> processing
            else -> return orderError(400, "Unknown status $status")
        }
        var start = 0
        if (!lastOrderNumber.isNullOrEmpty()) {
            val at = list.indexOfFirst { it.str("order_number") == lastOrderNumber }
            if (at < 0) return orderError(400, "Unknown order number $lastOrderNumber")
            start = at + 1
        }
        val page = list.drop(start).take(PAGE_SIZE)
        return Reply(200, JsonObject().apply {
            addProperty("has_next", start + page.size < list.size)
            add("data", JsonArray().apply { page.forEach { add(orderBody(it, baseUrl)) } })
            addProperty("waiting_total_count", waiting.size)
            addProperty("processing_total_count", processing.size)
            addProperty("is_alarm_needed", all.any { it.str("status") == "pending" })
        })
    }

    @Synchronized
    fun registerPushToken(session: String?, form: Map<String, String>): Reply {
        val device = deviceOf(session) ?: return loginNeeded()
        val token = form["token"].orEmpty()
        if (token.isEmpty()) return error(400, "error", "The token is empty")
        device.pushTokens.add(token)
        form["device_id"]?.takeIf { it.isNotEmpty() }?.let { device.deviceId = it }
        form["app_version"]?.takeIf { it.isNotEmpty() }?.let { device.appVersion = it }
        return ok()
    }

    @Synchronized
    fun unregisterPushToken(session: String?, form: Map<String, String>): Reply {
        val device = deviceOf(session) ?: return loginNeeded()
        if (!device.pushTokens.remove(form["token"].orEmpty())) return error(404, "error", "The token is not registered")
        return ok()
    }

    // ---- for tests: put things in, read what was kept ----

    @Synchronized
    fun putRestaurant(restaurant: JsonObject) {
        restaurants[restaurant.str("id")] = restaurant.deepCopy()
    }

    @Synchronized
    fun putOwner(owner: JsonObject) {
        owners[digits(owner.str("phone"))] = owner.deepCopy()
    }

    /** Adds an order, or replaces the one with the same order_number. */
    @Synchronized
    fun putOrder(order: JsonObject) {
        orders.removeAll { it.str("order_number") == order.str("order_number") }
        orders.add(order.deepCopy())
    }

    @Synchronized
    fun setOrderStatus(orderNumber: String, status: String) {
        orders.filter { it.str("order_number") == orderNumber }.forEach { it.addProperty("status", status) }
    }

    @Synchronized
    fun setRestaurantFlag(restaurantId: String, flag: String, value: Boolean) {
        restaurants[restaurantId]?.addProperty(flag, value)
    }

    @Synchronized
    fun setOwnerFlag(phone: String, flag: String, value: Boolean) {
        owners[digits(phone)]?.addProperty(flag, value)
    }

    @Synchronized
    fun setServiceInfo(info: JsonObject) {
        serviceInfo = info.deepCopy()
    }

    @Synchronized
    fun lastVerificationCode(phone: String): String? = codes[digits(phone)]

    @Synchronized
    fun device(phone: String): Device? = devices.values.firstOrNull { it.phone == digits(phone) }

    @Synchronized
    fun devices(): List<Device> = ArrayList(devices.values)

    @Synchronized
    fun contacts(): List<Contact> = ArrayList(contacts)

    // ---- helpers ----

    private fun deviceOf(session: String?): Device? = session?.let { sessions[it] }?.let { devices[it] }

    private fun newSession(device: Device): String {
        val id = UUID.randomUUID().toString().replace("-", "")
        sessions[id] = device.secretKey
        return id
    }

    private fun forget(device: Device) {
        devices.remove(device.secretKey)
        sessions.values.removeAll { it == device.secretKey }
    }

    private fun restaurantIdsOf(phone: String): List<String> =
            owners[phone]?.getAsJsonArray("restaurants")?.map { it.asString }?.filter { restaurants.containsKey(it) } ?: emptyList()

    private fun restaurantsOf(device: Device): List<JsonObject> = restaurantIdsOf(device.phone).mapNotNull { restaurants[it] }

    private fun ownerBody(device: Device) = JsonObject().apply {
        addProperty("result", "ok")
        add("restaurants", JsonArray().apply { restaurantsOf(device).forEach { add(restaurantBody(it)) } })
        addProperty("app_id", device.appId)
        addProperty("show_mall", owners[device.phone]?.bool("show_mall") ?: false)
    }

    private fun restaurantBody(restaurant: JsonObject) = JsonObject().apply {
        for (key in listOf("id", "name", "phones", "introduction_status", "review_avg", "recent_review_count", "review_count", "owner_reply_count")) {
            restaurant.get(key)?.let { add(key, it.deepCopy()) }
        }
    }

    private fun orderBody(order: JsonObject, baseUrl: String) = order.deepCopy().apply {
        addProperty("order_link", "$baseUrl/owner/app/order/${order.str("order_number")}/")
    }

    private fun ok() = Reply(200, JsonObject().apply { addProperty("result", "ok") })

    private fun loginNeeded() = error(403, "error", "Login is needed")

    private fun error(status: Int, result: String, message: String) = Reply(status, errorBody(result, message))

    /** Order list errors carry "message" too, which the order list reads. */
    private fun orderError(status: Int, message: String) =
            Reply(status, errorBody("error", message).apply { addProperty("message", message) })

    private fun errorBody(result: String, message: String) = JsonObject().apply {
        addProperty("result", result)
        addProperty("error_message", message)
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun JsonObject.bool(key: String): Boolean = get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false

    companion object {
        /** One page of the order list; the app asks for the next page after its 7th order. */
        const val PAGE_SIZE = 7
        const val MAX_CODE_REQUESTS = 3
        val WAITING_STATUSES = setOf("pending", "retry_processing")

        fun digits(phone: String?): String = phone.orEmpty().filter { it.isDigit() }

        fun parse(json: String): JsonObject = JsonParser.parseString(json).asJsonObject
    }
}

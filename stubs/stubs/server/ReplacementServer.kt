// Replacement for the chain's order server (https://<subdomain>.orderhub.example/api/main/v20/, which cannot be had): the endpoints the app calls, answered from catalogue.json and from what was posted.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlin.math.round

/**
 * Runs in-process on a loopback port. The address is `url()` + `<subdomain>/api/main/v20/`; the
 * subdomain must be a country's subdomain or zone of the catalogue. The client is the phone in the
 * `X-Client-Phone` header (as the app sends it). Orders, candidates, push tokens and favourites are
 * kept in memory for the server's life.
 */
class ReplacementServer @JvmOverloads constructor(private val catalogue: JsonObject = defaultCatalogue()) {

    private class Fail(val status: Int, message: String, val code: String? = null) : Exception(message)
    private class Req(val method: String, val subdomain: String, val endpoint: String, val query: Map<String, String>,
                      val phone: String, val contentType: String, val body: ByteArray) {
        val action get() = query["action"]
        fun json(): JsonObject = try {
            JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
        } catch (e: RuntimeException) {
            throw Fail(400, "The body is not a JSON object")
        }
    }
    private class StoredOrder(val json: JsonObject, val phone: String, val offerIds: List<Int>, val promoCodes: List<String>,
                              val birthdayOffer: Boolean, val time: Date, val accrual: Double, val withdraw: Double)

    private var http: HttpServer? = null
    private val startedAt = System.currentTimeMillis() / 1000
    private val stored = mutableListOf<StoredOrder>()
    private val applications = mutableListOf<JsonObject>()
    private val tokens = LinkedHashMap<String, String>()
    private val favorites = HashMap<String, JsonArray>()
    private val log = mutableListOf<String>()

    fun start(): ReplacementServer = start(0)

    /** Port 0 takes a free port. */
    fun start(port: Int): ReplacementServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** `http://127.0.0.1:<port>/` */
    fun url(): String {
        val address = http?.address ?: throw IllegalStateException("not started")
        return "http://${address.address.hostAddress}:${address.port}/"
    }

    /** The value for the app's `SettingsPrefs.serverUrl`: `%1$s` stands for the subdomain. */
    fun serverUrlSetting(): String = url() + "%1\$s/api/main/v20/"

    @Synchronized fun orders(): List<JsonObject> = stored.map { it.json.deepCopy() }
    @Synchronized fun candidates(): List<JsonObject> = applications.map { it.deepCopy() }
    /** "METHOD subdomain endpoint?query", one line per request served. */
    @Synchronized fun requests(): List<String> = ArrayList(log)

    // HTTP -----------------------------------------------------------------------------------------

    private fun handle(exchange: HttpExchange) {
        var status = 500
        var answer: JsonObject? = null
        var page: String? = null
        try {
            val req = read(exchange)
            synchronized(this) {
                log.add("${req.method} ${req.subdomain} ${req.endpoint}?${exchange.requestURI.rawQuery.orEmpty()}")
                // The card payment page: no card service here, so it sends the payer to the fail address.
                if (req.endpoint == "payment" && req.method == "GET") page = unpaidPage(req.query["fail_url"].orEmpty()) else answer = route(req)
            }
            status = if (answer == null && page == null) 304 else 200
        } catch (e: Fail) {
            status = e.status
            answer = JsonObject().apply { addProperty("success", false); addProperty("error", e.message); e.code?.let { addProperty("error_code", it) } }
        } catch (e: RuntimeException) {
            status = 500
            answer = JsonObject().apply { addProperty("success", false); addProperty("error", e.toString()) }
        }
        val bytes = (page ?: answer?.toString())?.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (page != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1L)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    /** `/<subdomain>/api/main/v20/<endpoint>`, or `/api/main/v20/<endpoint>` with the subdomain in Host. */
    private fun read(exchange: HttpExchange): Req {
        val path = exchange.requestURI.rawPath
        val at = path.indexOf("/api/main/v20/")
        if (at < 0) throw Fail(404, "Not an API v20 address: $path")
        val subdomain = path.substring(0, at).trim('/').ifEmpty {
            exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore('.').takeUnless { it.any(Char::isDigit) }.orEmpty()
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        return Req(exchange.requestMethod, subdomain, path.substring(at + 14).trim('/'), query,
            digits(exchange.requestHeaders.getFirst("X-Client-Phone")),
            exchange.requestHeaders.getFirst("Content-Type").orEmpty(), exchange.requestBody.readBytes())
    }

    /** The answer, or null for 304 (nothing newer than the app's kept copy of catalogue data). */
    private fun route(req: Req): JsonObject? {
        val country = catalogue.arr("countries").firstOrNull { it.str("subdomain") == req.subdomain || it.str("zone") == req.subdomain }
            ?: throw Fail(404, "No chain at the subdomain '${req.subdomain}'")
        val name = "${req.endpoint}#${req.action.orEmpty()}"
        if (name in CATALOGUE_ANSWERS && (req.query["timestamp"]?.toLongOrNull() ?: 0L) >= startedAt) return null
        return when (name) {
            "firm/application#registration" -> ok {
                val token = req.query["token"].orEmpty()
                if (token.isEmpty()) throw Fail(400, "Empty push token")
                tokens[token] = req.phone
            }
            "firm/application#settings" -> ok { catalogue.obj("settings").entrySet().forEach { (k, v) -> add(k, v.deepCopy()) } }
            "firm/locations#" -> ok { add("countries", catalogue.arr("countries").toJsonArray()) }
            "firm/branch#" -> branch(country, req)
            "firm/about#" -> ok {
                val district = district(country, req.query["district_id"]?.toIntOrNull())
                add("about", catalogue.obj("about").deepCopy().apply { district.str("phone")?.let { addProperty("phone", it) } })
            }
            "firm/vacancies#new_candidate" -> ok { applications.add(candidate(req)) }
            "firm/order#" -> placeOrder(country, req)
            "payment#" -> {
                // The body is checked and priced just as an order would be, so a faulty order gets
                // the same errors as at placing, but nothing is stored and the answer always has
                // success and accepted false. Card payment can never go through here, unlike on
                // the chain's order server.
                price(country, req, req.json())
                JsonObject().apply { addProperty("success", false); addProperty("accepted", false); addProperty("error", "Card payment is not available: the order is not paid") }
            }
            "client#info" -> ok { add("client", client(req.phone)) }
            "client#bonuses" -> bonuses(req)
            "client/history_orders#" -> ok {
                val mine = stored.filter { it.phone == client(req.phone).str("phone") }.map { it.json }.reversed()
                add("orders", page(mine, req).toJsonArray())
            }
            "client/favorite_items#" -> ok {
                val phone = client(req.phone).str("phone")!!
                if (req.method == "POST") favorites[phone] = req.json().getAsJsonArray("items") ?: JsonArray()
                add("items", favorites[phone]?.deepCopy() ?: JsonArray())
            }
            "firm/special_offers#check_first_purchase_exist" -> verdict(stored.none { req.phone.isNotEmpty() && it.phone == req.phone }, "The first order was already made")
            "firm/special_offers#check_reuse" -> {
                val id = req.query["offer_id"]?.toIntOrNull() ?: throw Fail(400, "No offer_id")
                verdict(stored.none { req.phone.isNotEmpty() && it.phone == req.phone && id in it.offerIds }, "The offer was already used")
            }
            "firm/special_offers#check_birthday" -> verdict(birthdayAllowed(req.phone), "Not the client's birthday, or its offer was already used this year")
            "firm/special_offers#check_promo_code_count" -> {
                val code = req.query["promo_code"].orEmpty()
                val offer = catalogue.arr("offers").firstOrNull { it.str("promo_code").equals(code, ignoreCase = true) && code.isNotEmpty() }
                verdict(offer != null && promoLeft(offer), "Unknown promo code, or it has run out")
            }
            else -> throw Fail(404, "Unknown endpoint ${req.method} ${req.endpoint} action=${req.action}")
        }
    }

    // Menu -----------------------------------------------------------------------------------------

    private fun branch(country: JsonObject, req: Req): JsonObject {
        val district = district(country, req.query["district_id"]?.toIntOrNull())
        val menu = catalogue.obj("menu")
        return ok {
            add("categories", menu.arr("categories").toJsonArray())
            add("foods", menu.arr("foods").map { food(it) }.toJsonArray())
            add("offers", offersOf(district).map { offer(it) }.toJsonArray())
            add("labels", menu.arr("labels").toJsonArray())
        }
    }

    private fun food(source: JsonObject): JsonObject = source.deepCopy().apply {
        val labels = catalogue.obj("menu").arr("labels")
        add("labels", source.ints("labels").mapNotNull { id -> labels.firstOrNull { it.int("id") == id } }.toJsonArray())
        add("parameters", source.arr("parameters").map { parameter(it) }.toJsonArray())
        source.arr("parameters").firstOrNull()?.int("id")?.let { addProperty("chosen_parameter_id", it) }
    }

    private fun parameter(source: JsonObject): JsonObject = source.deepCopy().apply {
        remove("modifier_categories")
        val categories = catalogue.obj("menu").arr("modifier_categories")
        add("category_modifiers", source.ints("modifier_categories").mapNotNull { id -> categories.firstOrNull { it.int("id") == id } }.toJsonArray())
    }

    /** The offer with its foods filled in: basket lines of its parameter ids and its categories. */
    private fun offer(source: JsonObject): JsonObject = source.deepCopy().apply {
        remove("districts")
        val ids = getAsJsonObject("ids") ?: return@apply
        for (set in listOf("action", "condition")) {
            val ids2 = ids.getAsJsonObject(set) ?: continue
            ids2.add("items_cart", ids2.ints("items").mapNotNull { cartItem(it, source) }.toJsonArray())
            ids2.add("categories_food", ids2.ints("categories").mapNotNull { id -> catalogue.obj("menu").arr("categories").firstOrNull { it.int("id") == id } }.toJsonArray())
        }
    }

    private fun cartItem(parameterId: Int, offer: JsonObject): JsonObject? {
        val (food, parameter) = findParameter(parameterId) ?: return null
        return JsonObject().apply {
            addProperty("food_id", food.int("id")); addProperty("parameter_id", parameterId); addProperty("category_id", food.int("category_id"))
            addProperty("name", food.str("name")); addProperty("description", food.str("description")); addProperty("count", 1)
            addProperty("free_item", offer.str("type").orEmpty().startsWith("free_item")); addProperty("offer_id", offer.int("id"))
            add("chosen_parameter", parameter(parameter))
        }
    }

    private fun findParameter(id: Int): Pair<JsonObject, JsonObject>? {
        for (food in catalogue.obj("menu").arr("foods")) food.arr("parameters").firstOrNull { it.int("id") == id }?.let { return food to it }
        return null
    }

    private fun offersOf(district: JsonObject) = catalogue.arr("offers").filter { o -> !o.has("districts") || district.int("id") in o.ints("districts") }

    private fun district(country: JsonObject, id: Int?): JsonObject =
        country.arr("cities").flatMap { it.arr("districts") }.firstOrNull { it.int("id") == id }
            ?: throw Fail(404, "No district $id here", "find_location")

    // Orders ---------------------------------------------------------------------------------------

    private fun placeOrder(country: JsonObject, req: Req): JsonObject {
        val body = req.json()
        if (body.str("action") != "new") throw Fail(400, "Only new orders are placed here; online payment goes to payment/")
        val order = price(country, req, body)
        val phone = order.phone
        val wasClient = stored.any { it.phone == phone }
        val id = 1001 + stored.size
        order.json.addProperty("id", id.toString())
        order.json.addProperty("number", id.toString())
        stored.add(order)
        return ok {
            addProperty("order_id", id)
            add("message_settings", catalogue.obj("message_settings").deepCopy().apply {
                addProperty("permanent_client", wasClient)
                addProperty("prepayment_order", false)
                order.json.get("minutes_to_done")?.let { add("minutes", it) }
            })
        }
    }

    /** Checks the order against the catalogue and the stored orders, and prices it (not yet stored). */
    private fun price(country: JsonObject, req: Req, body: JsonObject): StoredOrder {
        val info = body.getAsJsonObject("info") ?: throw Fail(400, "No order info")
        val district = district(country, info.int("district_id"))
        val city = country.arr("cities").first { district in it.arr("districts") }
        val fields = body.getAsJsonObject("fields") ?: JsonObject()
        val phone = digits(fields.str("sender_phone")).ifEmpty { req.phone }
        if (phone.length !in 10..15) throw Fail(400, "Incorrect phone number", "incorrect_phone")
        val pickup = info.int("pickup_address_id")?.let { id ->
            city.arr("pickup_addresses").firstOrNull { it.int("id") == id } ?: throw Fail(404, "No pickup address $id", "find_location")
        }
        val time = info.str("date_preorder")?.let { parseDate(it) ?: throw Fail(400, "Unreadable pre-order time") } ?: Date()
        if (!isOpen((pickup ?: district).get("work_time"), time)) throw Fail(400, "Closed at the time of the order", "work_time")
        val payments = catalogue.obj("settings").obj("regional_settings").arr("payments")
        val paymentId = info.int("payment_method") ?: info.int("payment_id")
        if (paymentId != null && payments.none { it.int("id") == paymentId }) throw Fail(400, "Unknown payment $paymentId")

        class Line(val parameterId: Int, val categoryId: Int, val name: String, val count: Int, val unit: Double)
        val lines = body.arr("cart").map { entry ->
            val (food, parameter) = entry.int("id")?.let { findParameter(it) } ?: throw Fail(400, "No menu item ${entry.get("id")}", "find_item")
            val count = entry.int("count") ?: 0
            if (count < 1) throw Fail(400, "Count of ${food.str("name")} must be positive")
            Line(parameter.int("id")!!, food.int("category_id")!!, "${food.str("name")} ${parameter.str("name")}", count,
                parameter.dbl("cost") + modifiersCost(parameter, entry.arr("modifiers")))
        }
        val freeLines = mutableListOf<Line>()
        val offers = body.arr("special_offers").map { entry ->
            val offer = offersOf(district).firstOrNull { it.int("id") == entry.int("id") && it.str("operating_mode") == "active" }
                ?: throw Fail(400, "No special offer ${entry.get("id")} for this district")
            checkOffer(offer, entry, phone, pickup != null, time)
            val ids = offer.getAsJsonObject("ids")
            val condition = ids?.getAsJsonObject("condition")
            val times = if (condition.ints("items").isEmpty() && condition.ints("categories").isEmpty()) 1
                else lines.filter { it.parameterId in condition.ints("items") || it.categoryId in condition.ints("categories") }
                    .sumOf { it.count } / (offer.int("count_items_for_condition") ?: 1).coerceAtLeast(1)
            val given = entry.ints("items")
            if (given.size > (offer.int("count_items_for_action") ?: 1) * times) throw Fail(400, "Too many free items for ${offer.str("name")}")
            for (id in given) {
                if (id !in ids?.getAsJsonObject("action").ints("items")) throw Fail(400, "Item $id is not given by ${offer.str("name")}")
                val (food, parameter) = findParameter(id)!!
                freeLines.add(Line(id, food.int("category_id")!!, "${food.str("name")} ${parameter.str("name")}", 1, 0.0))
            }
            offer
        }
        if (lines.isEmpty() && freeLines.isEmpty()) throw Fail(400, "The cart is empty", "empty_food")
        val subtotal = lines.sumOf { it.unit * it.count }
        val discounts = offers.map { offer ->
            offer.dbl("from_sum").takeIf { it > 0 && subtotal < it }?.let { throw Fail(400, "${offer.str("name")} needs an order of at least $it") }
            val units = lines.filter { matches(offer, it.parameterId, it.categoryId) }.flatMap { l -> List(l.count) { l.unit } }.sorted()
            val percent = offer.str("type").orEmpty().startsWith("percent")
            fun off(base: Double) = if (percent) base * offer.dbl("discount") / 100 else min(offer.dbl("discount"), base)
            val type = offer.str("type").orEmpty()
            offer to round2(when {
                type.startsWith("free_item") -> 0.0
                type.endsWith("all_order") -> off(subtotal)
                "minimum_cost" in type -> units.firstOrNull()?.let { off(it) } ?: 0.0
                "next_item" in type -> units.take(units.size / ((offer.int("count_items_for_condition") ?: 1) + 1)).sumOf { off(it) }
                else -> units.sumOf { off(it) }
            })
        }
        val discount = min(subtotal, discounts.sumOf { it.second })
        val delivery = district.obj("delivery_info")
        val minimum = if (pickup != null) catalogue.obj("settings").obj("regional_settings").obj("pickup_settings").dbl("min_sum").takeIf { it >= 0 } ?: delivery.dbl("min_sum_order")
                      else delivery.dbl("min_sum_order")
        if (subtotal - discount < minimum) throw Fail(400, "The order is below the minimum of $minimum", "info_delivery")
        val deliveryCost = if (pickup == null && delivery.bool("not_free_delivery") && subtotal - discount < delivery.dbl("min_sum_free_delivery")) delivery.dbl("delivery_cost") else 0.0
        val bonusRules = catalogue.obj("settings").obj("regional_settings").obj("bonuses_settings")
        val withdraw = info.dbl("bonuses")
        if (withdraw > 0) {
            val limit = bonusRules.obj("rule_settings").obj("withdraw").dbl("items").takeIf { it > 0 }?.let { (subtotal - discount) * it / 100 } ?: subtotal
            if (!bonusRules.bool("enable") || withdraw > balance(phone) + 1e-6 || withdraw > limit + 1e-6) throw Fail(400, "Not enough bonuses to pay $withdraw")
        }
        val percent = bonusRules.obj("rule_settings").obj("accrual").dbl("items_percent")
        val accrual = if (!bonusRules.bool("enable") || offers.any { it.has("accrual_bonuses_enabled") && !it.bool("accrual_bonuses_enabled") }) 0.0
            else round2(lines.sumOf { l -> findParameter(l.parameterId)!!.second.dbl("bonuses").takeIf { it > 0 }?.times(l.count) ?: (l.unit * l.count * percent / 100) } * (1 - discount / subtotal.coerceAtLeast(1.0)))
        val minutes = if (pickup != null) catalogue.obj("settings").obj("regional_settings").obj("pre_order_settings").int("min_time_pickup") else delivery.int("time_delivery")
        val json = JsonObject().apply {
            addProperty("time", DATE.format(time)); addProperty("status", "not_processed"); addProperty("district", district.str("name"))
            minutes?.let { addProperty("minutes_to_done", it) }; addProperty("timestamp_countdown", System.currentTimeMillis() / 1000)
            addProperty("total", round2(subtotal - discount + deliveryCost - withdraw)); addProperty("discount", discount)
            addProperty("bonuses_accrual", accrual); addProperty("bonuses_withdraw", withdraw)
            add("items", (lines + freeLines).map { l -> JsonObject().apply { addProperty("name", l.name); addProperty("count", l.count); addProperty("cost", round2(l.unit)) } }.toJsonArray())
            add("special_offers", discounts.map { (offer, amount) -> JsonObject().apply {
                addProperty("type", if (offer.str("type").orEmpty().startsWith("free_item")) "free_item" else "discount"); addProperty("name", offer.str("name"))
                val percent = offer.str("type").orEmpty().startsWith("percent")
                add("discount", JsonObject().apply { addProperty("amount", if (percent) offer.dbl("discount") else amount); addProperty("type", if (percent) "percent" else "fixed") })
            } }.toJsonArray())
        }
        return StoredOrder(json, phone, offers.mapNotNull { it.int("id") }, body.arr("special_offers").mapNotNull { it.str("code") },
            offers.any { it.bool("use_only_birthday") }, time, accrual, withdraw)
    }

    /** Price of the chosen modifiers per unit; each must belong to the parameter and keep its group's rules. */
    private fun modifiersCost(parameter: JsonObject, chosen: List<JsonObject>): Double {
        val groups = parameter(parameter).arr("category_modifiers")
        for (c in chosen) if (groups.none { g -> g.arr("modifiers").any { it.int("id") == c.int("id") } }) throw Fail(400, "Modifier ${c.get("id")} is not offered here", "find_item")
        var cost = 0.0
        for (group in groups) {
            val picked = chosen.filter { c -> group.arr("modifiers").any { it.int("id") == c.int("id") } && (c.int("count") ?: 0) > 0 }
            val total = picked.sumOf { it.int("count")!! }
            val type = group.str("select_type").orEmpty()
            val minimum = maxOf(group.int("minimum_count") ?: 0, if (group.bool("required")) 1 else 0)
            val maximum = group.int("maximum_count") ?: 0
            if (total < minimum || (maximum > 0 && total > maximum) || (type.startsWith("one") && picked.size > 1) || (type.endsWith("_one") && picked.any { it.int("count")!! > 1 }))
                throw Fail(400, "The choice in ${group.str("name")} does not keep its rules")
            cost += picked.sumOf { c -> group.arr("modifiers").first { it.int("id") == c.int("id") }.dbl("cost") * c.int("count")!! }
        }
        return cost
    }

    private fun checkOffer(offer: JsonObject, entry: JsonObject, phone: String, isPickup: Boolean, time: Date) {
        val name = offer.str("name")
        offer.str("promo_code")?.let { code ->
            if (!code.equals(entry.str("code"), ignoreCase = true)) throw Fail(400, "Wrong promo code for $name")
            if (!promoLeft(offer)) throw Fail(400, "The promo code of $name has run out")
        }
        val method = offer.str("delivery_method")
        if ((method == "pickup" && !isPickup) || (method == "courier" && isPickup)) throw Fail(400, "$name is not for this way of getting the order")
        offer.str("date_available")?.let { parseDate(it) }?.let { if (time.before(it)) throw Fail(400, "$name has not started") }
        offer.str("date_expiration")?.let { parseDate(it) }?.let { if (time.after(it)) throw Fail(400, "$name has ended") }
        val mine = stored.filter { it.phone == phone }
        if (offer.has("reuse") && !offer.bool("reuse") && mine.any { offer.int("id") in it.offerIds }) throw Fail(400, "$name was already used")
        if (offer.bool("first_purchase_enabled") && mine.isNotEmpty()) throw Fail(400, "$name is for the first order only")
        if (offer.bool("use_only_birthday") && !birthdayAllowed(phone)) throw Fail(400, "$name is for the client's birthday only")
    }

    private fun matches(offer: JsonObject, parameterId: Int, categoryId: Int): Boolean {
        val action = offer.getAsJsonObject("ids")?.getAsJsonObject("action") ?: return true
        return parameterId in action.ints("items") || categoryId in action.ints("categories")
    }

    private fun promoLeft(offer: JsonObject): Boolean {
        val limit = offer.int("promo_code_count") ?: return true
        return stored.count { o -> o.promoCodes.any { it.equals(offer.str("promo_code"), ignoreCase = true) } } < limit
    }

    // Clients --------------------------------------------------------------------------------------

    /** The catalogue client of the phone, or one made from the phone's orders; client_not_found otherwise. */
    private fun client(phone: String): JsonObject {
        if (phone.isEmpty()) throw Fail(404, "No client phone given", "client_not_found")
        val known = catalogue.arr("clients").firstOrNull { digits(it.str("phone")) == phone }?.deepCopy()?.apply { remove("bonuses") }
            ?: stored.lastOrNull { it.phone == phone }?.let { JsonObject().apply { addProperty("id", 900000 + phone.takeLast(5).toInt()); addProperty("phone", phone) } }
            ?: throw Fail(404, "No client with the phone $phone", "client_not_found")
        return known.apply { addProperty("phone", phone); addProperty("balance", balance(phone)) }
    }

    private fun transactions(phone: String): List<JsonObject> {
        val own = catalogue.arr("clients").firstOrNull { digits(it.str("phone")) == phone }?.arr("bonuses").orEmpty().map { it.deepCopy() }
        val fromOrders = stored.filter { it.phone == phone }.flatMap { o ->
            val id = o.json.str("id")
            listOfNotNull(
                o.accrual.takeIf { it > 0 }?.let { transaction("o$id+", o.time, it, "Начислено за заказ №$id", id) },
                o.withdraw.takeIf { it > 0 }?.let { transaction("o$id-", o.time, -it, "Оплата заказа №$id бонусами", id) })
        }
        // The type of a movement: 1 earned, 2 spent.
        return (own + fromOrders).onEach { it.addProperty("type", if (it.dbl("amount") < 0) 2 else 1) }
            .sortedByDescending { it.str("date")?.let { d -> parseDate(d) } ?: Date(0) }
    }

    private fun transaction(id: String, time: Date, amount: Double, description: String, orderId: String?) = JsonObject().apply {
        addProperty("id", id); addProperty("date", DATE.format(time)); addProperty("amount", amount); addProperty("description", description); addProperty("order_id", orderId)
    }

    private fun balance(phone: String): Double = round2(transactions(phone).sumOf { it.dbl("amount") })

    /** A page of the movements; with a number (last_receive_id), the details of that movement, the limit giving its type. */
    private fun bonuses(req: Req): JsonObject {
        val phone = client(req.phone).str("phone")!!
        val number = req.query["last_receive_id"].orEmpty()
        val shown = if (number.isEmpty()) page(transactions(phone), req)
            else transactions(phone).filter { it.str("id") == number && it.int("type") == req.query["limit"]?.toIntOrNull() }
        return ok {
            addProperty("balance", balance(phone))
            add("transactions", shown.toJsonArray())
        }
    }

    private fun birthdayAllowed(phone: String): Boolean {
        val born = catalogue.arr("clients").firstOrNull { digits(it.str("phone")) == phone && phone.isNotEmpty() }?.str("date_of_birth")?.let { parseDate(it) } ?: return false
        val today = Calendar.getInstance()
        val birthday = Calendar.getInstance().apply { this.time = born }
        val thisYear = stored.any { o -> o.phone == phone && o.birthdayOffer && Calendar.getInstance().apply { time = o.time }.get(Calendar.YEAR) == today.get(Calendar.YEAR) }
        return birthday.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthday.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) && !thisYear
    }

    // Vacancies ------------------------------------------------------------------------------------

    /** The multipart application: details in the query, the photo as the part named "file". */
    private fun candidate(req: Req): JsonObject {
        val vacancy = req.query["vacancy_id"]?.toIntOrNull()
        if (catalogue.arr("vacancies").none { it.int("id") == vacancy }) throw Fail(404, "No vacancy ${req.query["vacancy_id"]}")
        for (key in listOf("name", "phone", "date_of_birth", "gender", "education")) if (req.query[key].isNullOrBlank()) throw Fail(400, "No $key", if (key == "phone") "incorrect_phone" else null)
        if (req.query["gender"] !in listOf("male", "female")) throw Fail(400, "Unknown gender")
        if (digits(req.query["phone"]).length !in 10..15) throw Fail(400, "Incorrect phone number", "incorrect_phone")
        val boundary = req.contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw Fail(400, "Not a multipart request")
        val text = String(req.body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: throw Fail(400, "No photo")
        val headers = part.substringBefore("\r\n\r\n")
        val size = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").length
        if (size == 0) throw Fail(400, "Empty photo")
        return JsonObject().apply {
            req.query.forEach { (k, v) -> addProperty(k, v) }
            addProperty("photo_name", headers.substringAfter("filename=\"", "").substringBefore('"'))
            addProperty("photo_type", headers.lines().firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim())
            addProperty("photo_size", size)
        }
    }

    private fun unpaidPage(failUrl: String): String {
        val target = failUrl.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0; url=$target\"></head>" +
            "<body><p>Card payment is not available. The order is not paid.</p><p><a href=\"$target\">Back</a></p></body></html>"
    }

    // Helpers --------------------------------------------------------------------------------------

    private inline fun ok(fill: JsonObject.() -> Unit) = JsonObject().apply { addProperty("success", true); fill() }

    private fun verdict(passed: Boolean, why: String) = JsonObject().apply { addProperty("success", passed); if (!passed) addProperty("error", why) }

    /** limit (≤ 0: all) items after the one whose id is last_receive_id. */
    private fun page(items: List<JsonObject>, req: Req): List<JsonObject> {
        val after = req.query["last_receive_id"].orEmpty()
        val start = if (after.isEmpty()) 0 else items.indexOfFirst { it.str("id") == after } + 1
        val limit = req.query["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
        return items.drop(start).take(limit)
    }

    private fun isOpen(week: JsonElement?, time: Date): Boolean {
        if (week == null || !week.isJsonArray) return true
        val calendar = Calendar.getInstance().apply { this.time = time }
        val day = week.asJsonArray.get((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7)
        val minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        return (if (day.isJsonArray) day.asJsonArray.map { it.asString } else listOf(day.asString)).any { window ->
            val (from, to) = window.split('-').map { t -> t.trim().split(':').let { it[0].toInt() * 60 + it[1].toInt() } }
            minute in from until to
        }
    }

    companion object {
        private val CATALOGUE_ANSWERS = setOf("firm/application#settings", "firm/locations#", "firm/branch#", "firm/about#")
        private val DATE get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        /** catalogue.json from the classpath (stubs/ as a resource root) or from stubs/ under the working directory. */
        @JvmStatic
        fun defaultCatalogue(): JsonObject {
            val text = ReplacementServer::class.java.getResourceAsStream("/stubs/server/catalogue.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: File("stubs/stubs/server/catalogue.json").readText()
            return JsonParser.parseString(text).asJsonObject
        }

        private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
        private fun digits(text: String?) = text.orEmpty().filter(Char::isDigit)
        private fun round2(value: Double) = round(value * 100) / 100
        private fun parseDate(text: String): Date? = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull { p ->
            SimpleDateFormat(p, Locale.US).apply { isLenient = false }.let { f -> try { f.parse(text) } catch (e: java.text.ParseException) { null } }
        }

        private fun JsonObject?.arr(name: String): List<JsonObject> = this?.getAsJsonArray(name)?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
        private fun JsonObject?.ints(name: String): List<Int> = this?.getAsJsonArray(name)?.map { it.asInt }.orEmpty()
        private fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject()
        private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
        private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()
        private fun JsonObject.dbl(name: String): Double = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0
        private fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        private fun List<JsonObject>.toJsonArray(): JsonArray = JsonArray().also { a -> forEach { a.add(it.deepCopy()) } }
    }
}

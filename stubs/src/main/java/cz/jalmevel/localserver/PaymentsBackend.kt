package cz.jalmevel.localserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Stands in for MPLA, the parking payments backend (a billing service: every payment it takes stays
 * unpaid). The zones and their prices come from mpla/zones.csv.
 * - GET mpla/price?place=&plate=: the prices for the zone and licence plate, from now; the piggyback names the offer.
 * - GET mpla/permission?email=: the link of the card pairing page for that MPLA account (mpla/pair?handle=);
 *   a valid card number there pairs the card and redirects to a page.link URL whose link carries the
 *   handleid "mpla.<card id>.<handle>".
 * - GET mpla/card?handleId=<card id>: the paired card, its number masked (the pan that pays).
 * - POST mpla/payment (form: id, reqId, email, piggyback, pan, index): pays an item of the offer with a
 *   paired card; GET mpla/payment/<id>: that payment.
 * Errors answer {"error": "..."}.
 */
internal object MplaBackend : Backend {
    private class Price(val zone: String, val name: String, val minutes: Long, val price: String, val currency: String)

    private class Offer(val plate: String, val prices: List<Price>, val from: Instant)

    private val prices by lazy {
        MplaBackend::class.java.getResource("/localserver/mpla/zones.csv")!!.readText().lines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split(';').let { f -> Price(f[0], f[1], f[2].toLong(), f[3], f[4]) } }
    }
    private val pairings = ConcurrentHashMap<String, String>()
    private val cards = ConcurrentHashMap<String, String>()
    private val offers = ConcurrentHashMap<String, Offer>()
    private val payments = ConcurrentHashMap<String, Map<String, String>>()

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        if (!path.startsWith("mpla/")) return false
        val get = exchange.requestMethod == "GET"
        when {
            path == "mpla/price" && get -> price(exchange)
            path == "mpla/permission" && get -> permission(exchange, baseUrl)
            path == "mpla/pair" -> pair(exchange, baseUrl)
            path == "mpla/card" && get -> cards[exchange.query()["handleId"]]?.let { respondJson(exchange, mapOf("pan" to it)) }
                ?: error(exchange, 404, "Karta nenalezena.")
            path == "mpla/payment" && exchange.requestMethod == "POST" -> pay(exchange)
            path.startsWith("mpla/payment/") && get -> payments[path.removePrefix("mpla/payment/")]?.let { respondJson(exchange, it) }
                ?: error(exchange, 404, "Platba nenalezena.")
            else -> exchange.sendResponseHeaders(404, -1)
        }
        return true
    }

    private fun price(exchange: HttpExchange) {
        val query = exchange.query()
        val plate = query["plate"].orEmpty().uppercase().replace(" ", "")
        val zone = prices.filter { it.zone == query["place"] }
        if (zone.isEmpty()) return error(exchange, 404, "Neznámá parkovací zóna.")
        if (!plate.matches(Regex("[A-Z0-9]{5,8}"))) return error(exchange, 400, "Neplatná RZ vozidla.")
        val piggyback = UUID.randomUUID().toString()
        val offer = Offer(plate, zone, Instant.now().truncatedTo(ChronoUnit.MINUTES))
        offers[piggyback] = offer
        val items = zone.mapIndexed { index, price ->
            mapOf("label" to "${price.minutes} min", "from" to offer.from.toString(), "to" to offer.from.plus(price.minutes, ChronoUnit.MINUTES).toString(),
                "price" to price.price, "currency" to price.currency, "index" to index)
        }
        respondJson(exchange, mapOf("list" to mapOf("items" to items), "piggyback" to piggyback))
    }

    private fun permission(exchange: HttpExchange, baseUrl: String) {
        val email = exchange.query()["email"]
        if (email.isNullOrBlank()) return error(exchange, 400, "Chybí e-mail účtu.")
        val handle = UUID.randomUUID().toString()
        pairings[handle] = email
        respondJson(exchange, mapOf("embed" to false, "handle" to handle, "link" to "${baseUrl}mpla/pair?handle=$handle"))
    }

    /** The pairing page: a form for the card number; a valid one (Luhn) is paired with the handle's account. */
    private fun pair(exchange: HttpExchange, baseUrl: String) {
        if (exchange.requestMethod == "GET") {
            val handle = exchange.query()["handle"].orEmpty()
            return respondHtml(exchange, 200, "<form method=\"post\"><input type=\"hidden\" name=\"handle\" value=\"$handle\">" +
                "<label>Číslo karty <input name=\"number\"></label><button>Spárovat</button></form>")
        }
        val form = formFields(exchange)
        val number = form["number"].orEmpty().filter { it.isDigit() }
        val handle = form["handle"].orEmpty()
        if (!pairings.containsKey(handle)) return respondHtml(exchange, 404, "<p>Neplatný odkaz.</p>")
        if (number.length !in 13..19 || !luhn(number)) return respondHtml(exchange, 400, "<p>Neplatné číslo karty.</p>")
        val cardId = UUID.randomUUID().toString().replace("-", "")
        cards[cardId] = number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4)
        val link = URLEncoder.encode("${baseUrl}mpla/paired?handleid=mpla.$cardId.$handle", "UTF-8")
        exchange.responseHeaders.set("Location", "${baseUrl}page.link/?link=$link")
        exchange.sendResponseHeaders(302, -1)
    }

    private fun pay(exchange: HttpExchange) {
        val form = formFields(exchange)
        val id = form["id"].orEmpty()
        payments[id]?.let { return respondJson(exchange, it) }
        val offer = offers[form["piggyback"]] ?: return error(exchange, 400, "Cenová nabídka už neplatí.")
        val price = form["index"]?.toIntOrNull()?.let { offer.prices.getOrNull(it) } ?: return error(exchange, 400, "Neznámá cena.")
        if (form["email"].isNullOrBlank()) return error(exchange, 400, "Chybí e-mail účtu.")
        if (form["pan"].isNullOrBlank() || form["pan"] !in cards.values) return error(exchange, 400, "Platební karta není spárována.")
        val payment = mapOf("id" to id, "text" to "Parkování ${price.name}, RZ ${offer.plate}", "amount" to price.price,
            "currency" to price.currency, "paidFrom" to offer.from.toString(),
            "paidTill" to offer.from.plus(price.minutes, ChronoUnit.MINUTES).toString(), "status" to "unpaid")
        payments[id] = payment
        respondJson(exchange, payment)
    }

    private fun luhn(number: String) = number.reversed().mapIndexed { i, c ->
        (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d }
    }.sum() % 10 == 0

    private fun error(exchange: HttpExchange, status: Int, message: String) = respondJson(exchange, mapOf("error" to message), status)
}

/** The body as JSON (gson). */
private fun respondJson(exchange: HttpExchange, body: Any, status: Int = 200) =
    respond(exchange, "application/json; charset=utf-8", Gson().toJson(body).toByteArray(), status)

/** A page of a web form (the login and card pairing pages). */
private fun respondHtml(exchange: HttpExchange, status: Int, body: String) =
    respond(exchange, "text/html; charset=utf-8", "<html><body>$body</body></html>".toByteArray(), status)

/** The fields of a form (application/x-www-form-urlencoded) sent in the request body, URL-decoded. */
private fun formFields(exchange: HttpExchange): Map<String, String> = exchange.requestBody.reader().readText().split('&')
    .filter { it.isNotEmpty() }
    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

/**
 * Stands in for the national identity service (NIA) and the e-shop behind it.
 * NIA: the login page nia/login/FPSTS/oauth2/authorize (a form for the users of nia/users.csv; a right
 * password redirects to its redirect_uri with a one-time access_token), and POST nia/register: an envelope
 * {apiVersion, data, key} encrypted for this server's key (nia/server_private_key.txt; its public key is the
 * app's config nia.publicKey) as the app's CryptoTools does: RSA/PKCS#1 for an AES key, AES/CBC with the
 * IV first for the data. The registration of an unused access token answers, encrypted for the
 * application's public key, {ApplicationId, ErrorCode: 0, OtpSecret, PartitionId}; another token an envelope
 * with errorCode 2 and no data. POST nia/login: an envelope of a registered application's login
 * {credentials: {applicationId, otp, partitionId}, sessionId, signature}, its one-time password (TOTP of the
 * OtpSecret's bytes: HMAC-SHA1, 30 s, 6 digits) and its signature (SHA256withRSA of applicationId, otp,
 * partitionId and sessionId, by the registered key) right, answers {accessToken} encrypted for that key;
 * else an envelope with errorCode 2 (unknown application) or 3 (a wrong password or signature).
 * E-shop (a billing service: its payments stay unpaid): GET eshop/item/<id> (eshop/items.json),
 * POST eshop/token (form: accessToken, one that the NIA login gave) answers {token}, the e-shop's token
 * for [TOKEN_MINUTES]; POST eshop/item/<id>/buy with that token (Authorization: Bearer) makes the item's
 * payment, an unknown or expired token is refused with 401; POST eshop/pay {amount, variableSymbol},
 * GET eshop/payments. E-shop errors answer {"error": {"title", "msg"}}.
 */
internal object NiaBackend : Backend {
    private const val AUTHORIZE = "nia/login/FPSTS/oauth2/authorize"

    private val privateKey by lazy {
        val key = NiaBackend::class.java.getResource("/localserver/nia/server_private_key.txt")!!.readText().trim()
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)))
    }
    private val users by lazy {
        NiaBackend::class.java.getResource("/localserver/nia/users.csv")!!.readText().lines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .associate { it.substringBefore(';') to it.substringAfter(';') }
    }
    private val items by lazy {
        JsonParser.parseString(NiaBackend::class.java.getResource("/localserver/eshop/items.json")!!.readText())
            .asJsonArray.associateBy { it.asJsonObject["id"].asString }
    }
    private val accessTokens = ConcurrentHashMap<String, String>()
    private const val TOKEN_MINUTES = 30L

    /** The registered applications: their id to their public key and one-time password secret. */
    private val applications = ConcurrentHashMap<String, Pair<String, String>>()
    private val loginTokens = ConcurrentHashMap<String, String>()
    private val eshopTokens = ConcurrentHashMap<String, Instant>()
    private val payments = mutableListOf<Map<String, Any?>>()

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        val post = exchange.requestMethod == "POST"
        when {
            path == AUTHORIZE -> authorize(exchange)
            path == "nia/register" && post -> register(exchange)
            path == "nia/login" && post -> login(exchange)
            path == "eshop/token" && post -> eshopToken(exchange)
            path.startsWith("eshop/item/") && path.endsWith("/buy") && post -> buy(exchange, path.removePrefix("eshop/item/").removeSuffix("/buy"))
            path.startsWith("eshop/item/") && !post -> items[path.removePrefix("eshop/item/")]
                ?.let { respondJson(exchange, JsonObject().apply { add("eshopItem", it) }) }
                ?: eshopError(exchange, 404, "Chyba", "Položka neexistuje.")
            path == "eshop/pay" && post -> pay(exchange)
            path == "eshop/payments" && !post -> respondJson(exchange, mapOf("payments" to synchronized(payments) { payments.reversed() }))
            else -> return false
        }
        return true
    }

    /** The login page; its form posts the user's name and password with the redirect_uri. */
    private fun authorize(exchange: HttpExchange) {
        if (exchange.requestMethod == "GET") {
            val redirect = exchange.query()["redirect_uri"].orEmpty()
            return respondHtml(exchange, 200, "<form method=\"post\"><input type=\"hidden\" name=\"redirect_uri\" value=\"$redirect\">" +
                "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Přihlásit</button></form>")
        }
        val form = formFields(exchange)
        val user = form["username"]
        if (user == null || users[user] == null || users[user] != form["password"]) return respondHtml(exchange, 401, "<p>Nesprávné jméno nebo heslo.</p>")
        val token = UUID.randomUUID().toString()
        accessTokens[token] = user
        exchange.responseHeaders.set("Location", "${form["redirect_uri"]}?access_token=$token")
        exchange.sendResponseHeaders(302, -1)
    }

    private fun register(exchange: HttpExchange) {
        val request = runCatching {
            val envelope = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
            JsonParser.parseString(decrypt(envelope["data"].asString, envelope["key"].asString)).asJsonObject
        }.getOrNull() ?: return respondJson(exchange, mapOf("apiVersion" to "1.0", "errorCode" to 1), 400)
        val user = request["AccessToken"]?.takeIf { it.isJsonPrimitive }?.let { accessTokens.remove(it.asString) }
        val publicKey = request["ApplicationPublicKey"]?.takeIf { it.isJsonPrimitive }?.asString
        if (user == null || publicKey == null) return respondJson(exchange, mapOf("apiVersion" to "1.0", "errorCode" to 2))
        val applicationId = UUID.randomUUID().toString()
        val secret = ByteArray(20).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        applications[applicationId] = publicKey to secret
        val reply = Gson().toJson(mapOf("ApplicationId" to applicationId, "ErrorCode" to 0, "OtpSecret" to secret, "PartitionId" to 1))
        respondJson(exchange, encrypt(reply, publicKey) + mapOf("apiVersion" to "1.0", "errorCode" to 0))
    }

    private fun login(exchange: HttpExchange) {
        val request = runCatching {
            val envelope = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
            JsonParser.parseString(decrypt(envelope["data"].asString, envelope["key"].asString)).asJsonObject
        }.getOrNull() ?: return respondJson(exchange, mapOf("apiVersion" to "1.0", "errorCode" to 1), 400)
        val credentials = request["credentials"]?.takeIf { it.isJsonObject }?.asJsonObject
        val text = { o: JsonObject?, name: String -> o?.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty() }
        val applicationId = text(credentials, "applicationId")
        val (publicKey, secret) = applications[applicationId] ?: return respondJson(exchange, mapOf("apiVersion" to "1.0", "errorCode" to 2))
        val otp = text(credentials, "otp")
        val signed = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))))
                update("$applicationId$otp${text(credentials, "partitionId")}${text(request, "sessionId")}".toByteArray(Charsets.UTF_8))
                verify(Base64.getDecoder().decode(text(request, "signature")))
            }
        }.getOrDefault(false)
        val step = Instant.now().epochSecond / 30
        if (!signed || (step - 1..step + 1).none { totp(secret, it) == otp }) return respondJson(exchange, mapOf("apiVersion" to "1.0", "errorCode" to 3))
        val accessToken = UUID.randomUUID().toString()
        loginTokens[accessToken] = applicationId
        respondJson(exchange, encrypt(Gson().toJson(mapOf("accessToken" to accessToken)), publicKey) + mapOf("apiVersion" to "1.0", "errorCode" to 0))
    }

    /** The one-time password of the secret's bytes for the time step (RFC 6238). */
    private fun totp(secret: String, step: Long): String {
        val hash = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA1")) }
            .doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val offset = hash.last().toInt() and 0x0f
        val code = (ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff) % 1_000_000
        return code.toString().padStart(6, '0')
    }

    private fun eshopToken(exchange: HttpExchange) {
        if (loginTokens.remove(formFields(exchange)["accessToken"].orEmpty()) == null)
            return eshopError(exchange, 401, "Nepřihlášeno", "Přihlášení přes NIA neplatí.")
        val token = UUID.randomUUID().toString()
        eshopTokens[token] = Instant.now().plus(TOKEN_MINUTES, ChronoUnit.MINUTES)
        respondJson(exchange, mapOf("token" to token))
    }

    private fun buy(exchange: HttpExchange, id: String) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token?.let { eshopTokens[it] }?.isAfter(Instant.now()) != true) return eshopError(exchange, 401, "Nepřihlášeno", "Nákup vyžaduje přihlášení přes NIA.")
        val item = items[id]?.asJsonObject ?: return eshopError(exchange, 404, "Chyba", "Položka neexistuje.")
        val payment = mapOf("paymentId" to UUID.randomUUID().toString().take(8), "amount" to item["amount"]?.asInt, "paymentState" to "UNPAID",
            "createDate" to Instant.now().toString())
        respondJson(exchange, mapOf("payment" to payment))
    }

    private fun pay(exchange: HttpExchange) {
        val request = exchange.jsonBody()
        val amount = request?.get("amount")?.asInt ?: 0
        val symbol = request?.get("variableSymbol")?.asString.orEmpty()
        if (amount <= 0) return eshopError(exchange, 400, "Chyba", "Neplatná částka.")
        if (!symbol.matches(Regex("[0-9]{1,10}"))) return eshopError(exchange, 400, "Chyba", "Neplatný variabilní symbol.")
        val payment = mapOf("paymentId" to symbol, "amount" to amount, "paymentState" to "UNPAID", "createDate" to Instant.now().toString())
        synchronized(payments) { payments.add(payment) }
        respondJson(exchange, mapOf("payment" to payment))
    }

    private fun decrypt(data: String, key: String): String {
        val aesKey = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
            .doFinal(Base64.getDecoder().decode(key))
        val bytes = Base64.getDecoder().decode(data)
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(bytes, 0, 16)) }
            .doFinal(bytes, 16, bytes.size - 16).toString(Charsets.UTF_8)
    }

    private fun encrypt(text: String, publicKey: String): Map<String, String> {
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val data = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
            .doFinal(text.toByteArray(Charsets.UTF_8))
        val rsaKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))
        val encryptedKey = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, rsaKey) }.doFinal(key.encoded)
        return mapOf("data" to Base64.getEncoder().encodeToString(iv + data), "key" to Base64.getEncoder().encodeToString(encryptedKey))
    }

    private fun eshopError(exchange: HttpExchange, status: Int, title: String, msg: String) =
        respondJson(exchange, mapOf("error" to mapOf("title" to title, "msg" to msg)), status)
}

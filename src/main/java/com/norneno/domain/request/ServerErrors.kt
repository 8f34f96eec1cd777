package com.norneno.domain.request

import app.network.responses.ApiResult
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.norneno.domain.exception.CartNotArrayException
import com.norneno.domain.exception.ChainNotWorkException
import com.norneno.domain.exception.ClientNoFoundException
import com.norneno.domain.exception.ConnectionException
import com.norneno.domain.exception.DebugErrorException
import com.norneno.domain.exception.DeprecatedApiException
import com.norneno.domain.exception.DeviceBlockedException
import com.norneno.domain.exception.EmptyFoodException
import com.norneno.domain.exception.FindItemException
import com.norneno.domain.exception.FindLocationException
import com.norneno.domain.exception.FindOrderInLastDaysException
import com.norneno.domain.exception.FoodNotStockException
import com.norneno.domain.exception.IncorrectPhoneException
import com.norneno.domain.exception.InfoDeliveryException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UnknownException
import com.norneno.domain.exception.WorkTimeException
import com.norneno.domain.exception.WrongCaptchaException

/**
 * Turns the server's error answers into the app's exceptions, which ErrorHandler shows.
 *
 * The server reports an error as an [ApiResult]: `"error"` (a message) and `"error_code"`. A
 * code named below becomes its exception, also in a 2xx answer; the details some codes carry
 * ("block_time", "phone", "food_name", "in_stock", "ordered") are read from the body of a non-2xx
 * answer. A 2xx answer with another code, or none, is delivered as it is, for the caller to read.
 * A non-2xx answer with an unknown code gives ServerException with the message (null when there is
 * none, or when the body is not JSON).
 */
object ServerErrors {

    /** The exception of a 2xx answer that carries a known error code, else null. */
    fun fromAnswer(body: Any?): Exception? {
        // Only an ApiResult carries an error code; other answer types give null.
        val result = body as? ApiResult ?: return null
        // A 2xx answer has no details, so device_blocked gets null block time and phone, and
        // food_not_stock gets a null name and stock, and ordered 0.
        return fromCode(result.errorCode, result.error, JsonObject())
    }

    fun fromErrorBody(body: String?): Exception {
        // A null, blank, non-JSON or non-object body gives ServerException(null).
        val error = parse(body) ?: return ServerException(null)
        // "message" and "code" are read only when "error" and "error_code" are missing or not
        // primitives.
        val message = error.string("error") ?: error.string("message")
        return fromCode(error.string("error_code") ?: error.string("code"), message, error)
            ?: ServerException(message)
    }

    /**
     * Codes match exactly and case-sensitively; a null or unknown code gives null.
     */
    private fun fromCode(code: String?, message: String?, details: JsonObject): Exception? = when (code) {
        "chain_not_work" -> ChainNotWorkException(message)
        "client_not_found" -> ClientNoFoundException(message)
        "cart_not_array" -> CartNotArrayException(message)
        "connection" -> ConnectionException(message)
        "debug_error" -> DebugErrorException(message)
        "deprecated_api" -> DeprecatedApiException(message)
        "device_blocked" -> DeviceBlockedException(details.string("block_time"), details.string("phone"))
        "empty_food" -> EmptyFoodException(message)
        "find_item" -> FindItemException(message)
        "find_location" -> FindLocationException(message)
        "find_order_in_last_days" -> FindOrderInLastDaysException(message)
        "food_not_stock" -> FoodNotStockException(
            details.string("food_name"),
            details.int("in_stock"),
            details.int("ordered") ?: 0
        )
        "incorrect_phone" -> IncorrectPhoneException(message)
        "info_delivery" -> InfoDeliveryException(message)
        "limit_interval" -> LimitIntervalException(message)
        "session_not_found" -> SessionNotFountException(message)
        "unknown" -> UnknownException(message)
        "work_time" -> WorkTimeException(message)
        "wrong_captcha" -> WrongCaptchaException(message)
        else -> null
    }

    /**
     * The error object of the body: the body itself, or its "error" member when that is an object.
     */
    private fun parse(body: String?): JsonObject? {
        if (body.isNullOrBlank()) return null
        return try {
            val root = JsonParser.parseString(body)
            // A JSON array or primitive at the root counts as no error object.
            if (!root.isJsonObject) return null
            val obj = root.asJsonObject
            val error = obj.get("error")
            // When "error" is a string, the whole body is the error object and that string is its
            // message.
            if (error != null && error.isJsonObject) error.asJsonObject else obj
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * JSON null, objects and arrays give null; a number comes back as text, for example 120 gives
     * "120".
     */
    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(name: String): Int? {
        val element = get(name)?.takeIf { it.isJsonPrimitive } ?: return null
        // 3 and "3" both give 3; "3.5" gives null, while the number 3.5 is cut to 3.
        return if (element.asJsonPrimitive.isNumber) element.asInt else element.asString.toIntOrNull()
    }
}

package com.norneno.domain.payment.googlepay

import android.app.Activity
import android.content.Intent
import app.storage.AppConfig
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norneno.domain.offers.ErrorLogger

/**
 * The app's Google Pay step of checkout: it opens the Google Pay sheet for an order and reads the
 * sheet's answer back. The order body waits here while the sheet is open, so the caller can send it
 * with the payment token afterwards.
 */
object GooglePayCall {

    /**
     * What [getTokenFromResult] gives when the user closed the sheet without paying.
     */
    private const val CANCELLED = "GOOGLE_PAY_CANCELLED"

    /**
     * Lives only in this object's memory, so it is lost when the process dies; each getPaymentData
     * replaces it.
     */
    private var pendingOrder: JsonObject? = null
    /**
     * Stays null until the first getPaymentData; while null, getTokenFromResult accepts any
     * request code.
     */
    private var pendingRequestCode: Int? = null

    /**
     * Keeps the order body and opens the Google Pay sheet. The answer comes back to the activity's
     * onActivityResult under [loadPaymentDataRequestCode].
     *
     * @param publicKey the merchant key the payment token is encrypted for.
     * @param cardNumber not sent: the sheet lets the user pick the card itself.
     * @param cardExpire not sent, like [cardNumber].
     */
    @Suppress("UNUSED_PARAMETER")
    fun getPaymentData(
        activity: Activity,
        publicKey: String,
        cardNumber: String,
        cardExpire: String,
        loadPaymentDataRequestCode: Int,
        json: JsonObject
    ) {
        // Kept before the sheet opens, so the caller can read it back once the answer arrives in
        // onActivityResult.
        pendingOrder = json
        pendingRequestCode = loadPaymentDataRequestCode

        // Production environment: real cards and real payment tokens.
        val options = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .build()
        val client = Wallet.getPaymentsClient(activity, options)
        // PaymentDataRequest.fromJson takes JSON text, so the Gson tree is written out first.
        val request = PaymentDataRequest.fromJson(buildRequest(publicKey).toString())
        // The sheet's outcome arrives in the activity's onActivityResult under this request code,
        // not as a return value.
        AutoResolveHelper.resolveTask(client.loadPaymentData(request), activity, loadPaymentDataRequestCode)
    }

    /**
     * The order body kept by the last [getPaymentData], or null when none is waiting (for example
     * after the process was restarted).
     */
    fun getPendingOrder(): JsonObject? = pendingOrder

    /**
     * Reads the sheet's answer: the payment token when the user paid, [CANCELLED] when the sheet
     * was closed, and null when the payment failed or the answer cannot be read (the caller then
     * shows the Google Pay error).
     */
    fun getTokenFromResult(requestCode: Int, resultCode: Int, data: Intent?): String? {
        // An answer to another request is not ours to read.
        if (pendingRequestCode != null && requestCode != pendingRequestCode) return null
        // RESULT_OK without data gives null, the same as a failed payment.
        return when (resultCode) {
            Activity.RESULT_OK -> data?.let { readToken(it) }
            Activity.RESULT_CANCELED -> CANCELLED
            else -> null
        }
    }

    private fun readToken(data: Intent): String? {
        // Null when the intent carries no payment data.
        val paymentData = PaymentData.getFromIntent(data) ?: return null
        return try {
            // The token sits at paymentMethodData.tokenizationData.token; a missing member gives
            // null, and a member of the wrong JSON kind throws and is logged below.
            JsonParser.parseString(paymentData.toJson()).asJsonObject
                .getAsJsonObject("paymentMethodData")
                ?.getAsJsonObject("tokenizationData")
                ?.get("token")
                ?.asString
        } catch (e: RuntimeException) {
            ErrorLogger.log(e)
            null
        }
    }

    /**
     * A Google Pay API 2.0 request for a card payment, tokenized directly for the merchant key. The
     * total is settled by the server with the order, so it is not known to the sheet.
     */
    private fun buildRequest(publicKey: String): JsonObject {
        val cardParameters = JsonObject().apply {
            // Both cards saved in the account (PAN_ONLY) and device tokens (CRYPTOGRAM_3DS) are
            // offered.
            add("allowedAuthMethods", jsonArrayOf("PAN_ONLY", "CRYPTOGRAM_3DS"))
            add("allowedCardNetworks", jsonArrayOf("VISA", "MASTERCARD"))
        }
        val tokenization = JsonObject().apply {
            // DIRECT with ECv2: the token is encrypted for publicKey, so only the holder of the
            // matching private key can read the card data.
            addProperty("type", "DIRECT")
            add("parameters", JsonObject().apply {
                addProperty("protocolVersion", "ECv2")
                addProperty("publicKey", publicKey)
            })
        }
        val cardMethod = JsonObject().apply {
            addProperty("type", "CARD")
            add("parameters", cardParameters)
            add("tokenizationSpecification", tokenization)
        }
        val transactionInfo = JsonObject().apply {
            // With this status no totalPrice is sent.
            addProperty("totalPriceStatus", "NOT_CURRENTLY_KNOWN")
            addProperty("currencyCode", AppConfig.getCurrencyCode())
        }
        return JsonObject().apply {
            addProperty("apiVersion", 2)
            addProperty("apiVersionMinor", 0)
            add("allowedPaymentMethods", JsonArray().apply { add(cardMethod) })
            add("transactionInfo", transactionInfo)
        }
    }

    private fun jsonArrayOf(vararg values: String): JsonArray = JsonArray().apply { values.forEach { add(it) } }
}

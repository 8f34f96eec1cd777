/*
 * Collects the customer's details in PersonalInfoView and sends the order by one of three paths: a
 * plain order, a card order paid on a web payment screen, or a Google Pay order sent with the
 * payment token. onCreate reads the extras, fills the view and wires its listener. Each listener
 * callback builds a request and runs it through norneNoController with a DataRequestImpl callback.
 * Address pickers, Google Pay and the web payment screen report back through onActivityResult by
 * request code. Confirmations are built in showOrderSuccessMessage, and only its OK button clears
 * the basket and finishes.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.analytics.OrderAnalytics
import app.storage.AppConfig
import app.network.responses.OrderResponse
import app.network.responses.PaymentOrderResponse
import app.ui.base.BaseActivity
import app.ui.dialog.addCancelButton
import app.ui.dialog.addMessageResDialog
import app.ui.dialog.addOkButton
import app.ui.helpers.StringResources
import app.ui.helpers.bindView
import app.ui.helpers.showDialog
import app.ui.helpers.showDialogFor
import app.ui.helpers.showTextDialogFor
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.message.MessageSettings
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.Basket
import com.norneno.domain.api.OrderRequest
import com.norneno.domain.api.PaymentOrderRequest
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.domain.event.order.OrderEvents
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.offers.AuthChecker
import com.norneno.domain.payment.googlepay.GooglePayCall
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoView
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.google.gson.JsonObject
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

/**
 * Activity allows to input personal info and submit order.
 *
 * @see BaseActivity
 */
class PersonalInfoActivity : BaseActivity() {

    /**
     * Form view that every request reports loading to through onLoad, and that receives picked
     * addresses from onActivityResult.
     */
    private val personalInfoView: PersonalInfoView by bindView(R.id.personal_info_view)

    /**
     * Read once from the extras in onCreate. It decides whether pickup addresses are required and
     * which opening-hours check the success message uses.
     */
    private var pickupMode: Boolean = false

    /**
     * Injected in initComponent. onStart closes the screen while it is empty, and it is cleared
     * only when the user confirms the success dialog.
     */
    @Inject lateinit var basket: Basket

    companion object {
        /**
         * The pickup and bonus keys are public, but the price key is private, so only start can
         * put the price into the intent.
         */
        const val EXTRA_PICKUP_MODE = "EXTRA_PICKUP_MODE"
        const val EXTRA_BONUSES_TO_PAY = "EXTRA_BONUSES_TO_PAY"

        private const val EXTRA_ORDER_PRICE = "EXTRA_ORDER_PRICE"

        /**
         * Minutes shown in the operator-contact text when the message settings supply no value.
         */
        private const val DEFAULT_MINUTES = 10

        /**
         * Opens [PersonalInfoActivity].
         *
         * @param activity calling activity.
         * @param requestCode request code of calling activity.
         * @param pickupMode `true` if it's pickup mode.
         * @param bonusesToPay bonuses that should be paid using current purchase.
         * @param price price of basket.
         */
        fun start(
            activity: Activity,
            requestCode: Int,
            pickupMode: Boolean,
            bonusesToPay: Double,
            price: Double
        ) {
            val intent = Intent(activity, PersonalInfoActivity::class.java)
            with(intent) {
                putExtra(EXTRA_PICKUP_MODE, pickupMode)
                putExtra(EXTRA_BONUSES_TO_PAY, bonusesToPay)
                putExtra(EXTRA_ORDER_PRICE, price)
            }
            // The result goes back to the caller under requestCode, so the caller sees how this
            // screen ended.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Shows order not sent error dialog.
     */
    private fun showOrderNotSentError() {
        // The OK button only closes the dialog, so the user stays on the form with the input
        // unchanged.
        showDialogFor(R.string.personal_info_order_not_sent, false) {
            it.addOkButton { }
        }
    }

    /**
     * Shows resend order dialog.
     *
     * @param action action/callback, will be invoked to resend order.
     */
    private fun resendOrder(action: () -> Unit) {
        // Each submit method passes a call to itself with the same arguments as action. Every
        // press of repeat sends the request again and, if the connection is still missing, shows
        // this dialog again. Cancel drops the order.
        showTextDialogFor(StringResources.getString(R.string.personal_info_order_resend), false) {
            it.addMessageResDialog(R.string.general_repeat, action = { action() })
            it.addCancelButton { }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are told apart by fixed request codes. 20 and 21 come from the address screens,
        // 22 from Google Pay and 9865 from the web payment screen.
        when {
            // address picked
            requestCode == 20 && resultCode == Activity.RESULT_OK -> {
                // A null intent or a missing extra yields null, and the address in the view then
                // stays unchanged.
                val address = data
                    ?.getParcelableExtra<Address>("address_id")
                    .takeIf { it is Address }
                address?.let { personalInfoView.setAddress(it) }
            }

            // address added
            requestCode == 21 && resultCode == Activity.RESULT_OK -> {
                // After a new address has been added, the entered info is reset.
                personalInfoView.clearInfo()
            }

            // Google Pay result
            requestCode == 22 -> {
                val token = GooglePayCall.getTokenFromResult(requestCode, resultCode, data)

                // A cancelled Google Pay sheet is ignored silently; any other outcome, including a
                // null token, goes to submitEncryptedOrder, which shows the Google Pay error when
                // the order or the token is null.
                if (token != "GOOGLE_PAY_CANCELLED") {
                    // The payment token is passed as the encrypted data, so a non-null value here
                    // is what gets attached to the request.
                    submitEncryptedOrder(GooglePayCall.getPendingOrder(), token)
                }
            }

            // web payment result
            requestCode == 9865 -> {
                // RESULT_OK counts as a card payment success with no message settings, so the
                // default texts are used. Result code 14 counts as a failure. Any other result,
                // such as a cancel, is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    showOrderSuccessMessage(true, null)
                } else if (resultCode == 14) {
                    OrderAnalytics.trackOrderFailed()
                    showOrderNotSentError()
                }
            }

            else -> @Suppress("DEPRECATION") super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_info_activity)

        // The extras default to false and 0.0 when the screen is opened without start.
        pickupMode = intent.getBooleanExtra(EXTRA_PICKUP_MODE, false)
        val bonusesToPay = intent.getDoubleExtra(EXTRA_BONUSES_TO_PAY, 0.0)
        val orderPrice = intent?.getDoubleExtra(EXTRA_ORDER_PRICE, 0.0) ?: 0.0
        personalInfoView.showInfo(
            basket = basket,
            pickupMode = pickupMode,
            bonusesToPay = bonusesToPay,
            orderPrice = orderPrice
        )
        // The listener sends each kind of submit to its own request path. The navigation click
        // only closes the screen.
        personalInfoView.listener = object : PersonalInfoView.Listener {
            override fun onNavigationClick() {
                finish()
            }

            override fun onSubmitOrder(json: JsonObject) {
                submitOrder(json)
            }

            override fun onSubmitCardOrder(json: JsonObject, back: UrlBack) {
                submitOrderWithUrlBack(json, back)
            }

            override fun onSubmitGooglePayOrder(json: JsonObject, cardNumber: String, cardExpire: String) {
                // The result comes back to onActivityResult under request code 22. The order there
                // is fetched again with GooglePayCall.getPendingOrder.
                GooglePayCall.getPaymentData(
                    activity = this@PersonalInfoActivity,
                    publicKey = AppConfig.getCurrencyCode(),
                    cardNumber = cardNumber,
                    cardExpire = cardExpire,
                    loadPaymentDataRequestCode = 22,
                    json = json
                )
            }
        }

        // Pickup needs at least one pickup address. A null or empty list closes the screen as
        // aborted.
        if (pickupMode) {
            val pickupAddresses = AppConfig.getPickupAddresses()
            if (pickupAddresses.isNullOrEmpty()) {
                finishAborted()
            } else {
                personalInfoView.setPickupAddresses(pickupAddresses)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Checked every time the screen becomes visible, so a basket emptied meanwhile also closes
        // it.
        if (basket.isEmpty()) {
            finishAborted()
        }
    }

    override fun initComponent(component: AppComponent) {
        component.inject(this)
    }

    private fun submitOrderWithUrlBack(json: JsonObject, back: UrlBack) {
        OrderAnalytics.trackCardPaymentSubmit()

        // A successful card request yields an order id. The web payment screen is opened for that
        // id, and its result returns under 9865.
        val request = PaymentOrderRequest(json)
        val callback = DataRequestImpl<PaymentOrderResponse>(this).apply {
            onLoad(personalInfoView)
            // Only NoInternetException gets a retry dialog here. Other errors get no handling in
            // this block.
            onError {
                if (it is NoInternetException) {
                    OrderAnalytics.trackOrderFailed()
                    resendOrder {
                        OrderAnalytics.trackOrderRetry()
                        submitOrderWithUrlBack(json, back)
                    }
                }
            }
            onSuccess { response -> openWebPaymentForResult(response.getOrderId(), back) }
        }

        norneNoController.execute(request, callback)
    }

    private fun openWebPaymentForResult(orderId: Int, urlBack: UrlBack) {
        WebPaymentActivity.startWithOrder(this, orderId, urlBack, 9865)
    }

    private fun submitOrder(json: JsonObject) {
        OrderAnalytics.trackOrderSubmit()

        val request = OrderRequest(json)
        val callback = DataRequestImpl<OrderResponse>(this).apply {
            onLoad(personalInfoView)
            onError {
                if (it is NoInternetException) {
                    OrderAnalytics.trackOrderFailed()
                    resendOrder {
                        OrderAnalytics.trackOrderRetry()
                        submitOrder(json)
                    }
                }
            }
            onSuccess { response ->
                if (response.isFailed()) {
                    showOrderNotSentError()
                } else {
                    showOrderSuccessMessage(false, response.getMessageSettings())
                }
            }
        }

        norneNoController.execute(request, callback)
    }

    private fun submitEncryptedOrder(json: JsonObject?, encryptedData: String?) {
        // Both the stored order and the Google Pay token are needed. If either is missing, only
        // the Google Pay error dialog is shown.
        if (json != null && encryptedData != null) {
            // This changes the passed object itself. On a retry, Gson's addProperty just replaces
            // the same key with the same value.
            json.addProperty("encrypted_data", encryptedData)
            OrderAnalytics.trackGooglePaySubmit()

            val request = PaymentOrderRequest(json)
            val callback = DataRequestImpl<PaymentOrderResponse>(this).apply {
                onLoad(personalInfoView)
                onError {
                    if (it is NoInternetException) {
                        OrderAnalytics.trackOrderFailed()
                        resendOrder {
                            OrderAnalytics.trackOrderRetry()
                            submitEncryptedOrder(json, encryptedData)
                        }
                    }
                }
                onSuccess { response ->
                    val url = response.getD3s()
                    // 3DS details take priority and open the web payment screen. Only without them
                    // do the failed and accepted flags decide between the error and the success
                    // dialog.
                    if (url != null) {
                        openWebPaymentWithDetails(url)
                    } else if (response.isFailed() || !response.isAccepted()) {
                        showOrderNotSentError()
                    } else {
                        showOrderSuccessMessage(true, response.getMessageSettings())
                    }
                }
            }

            norneNoController.execute(request, callback)
        } else {
            showDialogFor(R.string.error_google_pay) {
                it.addOkButton { }
            }
        }
    }
    private fun openWebPaymentWithDetails(details: D3S) {
        WebPaymentActivity.startWith3ds(this, details, 9865)
    }

    private fun showOrderSuccessMessage(
        paidByCard: Boolean,
        messageSettings: MessageSettings?
    ) {
        // The price is read again from the intent for analytics and is 0.0 when absent.
        val orderPrice = intent?.getDoubleExtra(EXTRA_ORDER_PRICE, 0.0) ?: 0.0
        OrderAnalytics.trackOrderSuccess(orderPrice, AppConfig.getCurrencyCode())
        OrderEvents.notifyOrderSent()

        // Missing settings count as neither a regular client nor a prepayment. For example, with
        // regularity false, a card payment and the prepayment flag false, isPrepayment is false,
        // so understand = true && (false || false) = false and the default sent text is used.
        val permanentClient = messageSettings?.getPermanentClient() ?: false
        val isPrepayment = (messageSettings?.getPrepaymentOrder() ?: false) && paidByCard
        val understand = !permanentClient && (!paidByCard || isPrepayment)

        // For delivery orders only delivery hours count, and for pickup orders only pickup hours.
        val isWork = (AuthChecker.isDeliveryOpen() && !pickupMode) || (AuthChecker.isPickupOpen() && pickupMode)

        // custom texts from settings win over the default ones unless empty
        val message = when {
            // The four branches cover prepayment while closed, prepayment while open, closed and
            // open. In each one a non-empty custom text from the settings replaces the built
            // default.
            isPrepayment && !isWork -> {
                messageSettings?.getCustomTexts()?.getPrepaymentAndNotWork()?.takeIf { it.isNotEmpty() } ?: run {
                    "${StringResources.getString(R.string.your_order_paid_success)} " + when {
                        understand -> StringResources.getString(R.string.when_we_open_we_contact_with_you)
                        else -> StringResources.getString(R.string.your_order_successfully_sent)
                    }
                }
            }
            isPrepayment && isWork -> {
                messageSettings?.getCustomTexts()?.getPrepaymentAndWork()?.takeIf { it.isNotEmpty() } ?: run {
                    "${StringResources.getString(R.string.your_order_paid_success)} " + when {
                        // With no settings, the text is formatted with DEFAULT_MINUTES, which is
                        // 10.
                        understand -> String.format(
                            StringResources.getString(R.string.operator_contact_with_you_in_several_minuts),
                            messageSettings?.getMinutes() ?: DEFAULT_MINUTES
                        )
                        else -> StringResources.getString(R.string.your_order_successfully_sent)
                    }
                }
            }
            !isWork -> {
                messageSettings?.getCustomTexts()?.getNotWork()?.takeIf { it.isNotEmpty() } ?: run {
                    "" + when {
                        understand -> StringResources.getString(R.string.when_we_open_we_contact_with_you)
                        else -> StringResources.getString(R.string.your_order_successfully_sent)
                    }
                }
            }
            else -> {
                messageSettings?.getCustomTexts()?.getWork()?.takeIf { it.isNotEmpty() } ?: run {
                    "" + when {
                        understand -> String.format(
                            StringResources.getString(R.string.operator_contact_with_you_in_several_minuts),
                            messageSettings?.getMinutes() ?: DEFAULT_MINUTES
                        )
                        else -> StringResources.getString(R.string.your_order_successfully_sent)
                    }
                }
            }
        }

        // The basket is cleared and the screen finished only when OK is pressed. Until then the
        // order stays in the basket even though it was sent.
        showDialog(this,
            StringResources.getString(R.string.thanks),
            message,
            false
        ) {
            it.addOkButton {
                basket.clear(true)
                finishOk()
            }
        }
    }

}

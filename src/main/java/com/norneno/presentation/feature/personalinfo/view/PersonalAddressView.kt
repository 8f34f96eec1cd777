/*
 * Turns user input into an order body and hands it to the Listener. showInfo stores the basket,
 * the mode and the bonuses, then rebuilds a TitleListView through buildFields. From then on the
 * entered values live only in that list's views, which are reached by model name through
 * setFieldText. A tap on a field goes through onFieldClick to the pickup screen, the time picker
 * or the payment dialog. These keep their choice in orderingTime or selectedPayment and write its
 * text back into the field. submit reads the views again, checks them and the pickup point and the
 * time, builds the JSON and picks a Listener method by payment type. Nothing takes effect until
 * showInfo has run once.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.storage.AppConfig
import app.storage.SettingsPrefs
import app.ui.base.BaseActivity
import app.ui.dialog.addOkButton
import app.ui.helpers.dpToPx
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.getThemeColor
import app.ui.helpers.showDialog
import app.ui.helpers.showListDialog
import com.google.gson.JsonObject
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.User
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.PaymentType
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.Basket
import com.norneno.domain.offers.FormValidator
import com.norneno.domain.offers.OrderRequestBuilder
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.inputView.InputViewMode
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.personalinfo.activity.PickupAddressActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import app.pickup.preorder.PreOrderTimePicker
import java.util.Calendar
import kz.NorneNo.KaragandaRayan.R

/**
 * The checkout form: the delivery address or the pickup point, contact name and phone, an
 * optional pre-order time, the payment type and a comment. On submit the fields are validated and
 * the order body is built; the listener gets it by the way it is paid.
 */
class PersonalAddressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * onSubmitOrder: an order paid on receipt; onSubmitCardOrder: an order paid by card on the
     * payment page, which returns to urlBack; onSubmitGooglePayOrder: an order paid through
     * Google Pay.
     */
    interface Listener {
        fun onSubmitOrder(order: JsonObject)
        fun onSubmitCardOrder(order: JsonObject, urlBack: UrlBack)
        fun onSubmitGooglePayOrder(order: JsonObject, cardNumber: String, cardExpire: String)
    }

    companion object {
        /**
         * Request code passed to PickupAddressActivity.startForResult when the pickup field is
         * tapped.
         */
        private const val REQUEST_PICKUP_ADDRESS = 23

        /**
         * The five delivery-only fields that clearInfo empties; in pickup mode none of them
         * exists, so clearing does nothing.
         */
        private val ADDRESS_FIELDS = listOf(
            TextDataModelName.STREET,
            TextDataModelName.HOME,
            TextDataModelName.APARTMENT,
            TextDataModelName.ENTRANCE,
            TextDataModelName.FLOOR
        )
    }

    /**
     * One field of the form; the title is the hint of its model name.
     */
    private class CheckoutField(
        override val modelName: TextDataModelName,
        override val title: String,
        override val message: String,
        override val inputViewType: InputViewMode,
        private val required: Boolean
    ) : FormField {
        /**
         * Returns the flag given in field(): in delivery mode street and home are required, while
         * apartment, entrance and floor are not.
         */
        override fun requiredModel(): Boolean = required
    }

    private var listener: Listener? = null
    /**
     * Null until showInfo; while null, submit returns without any message.
     */
    private var basket: Basket? = null
    private var pickupMode = false
    private var bonusesToPay = 0.0
    /**
     * Fallback source of the pickup point, used only when AppConfig has none stored.
     */
    private var pickupAddresses: List<PickupAddress>? = null
    /**
     * Null means no pre-order time was picked; showInfo resets it together with the field's text.
     */
    private var orderingTime: Calendar? = null
    /**
     * Kept across rebuilds, because buildFields shows its name again; when it is null, submit uses
     * a default Payment().
     */
    private var selectedPayment: Payment? = null

    private val validator = FormValidator()
    private val timePicker = PreOrderTimePicker()
    /**
     * Replaced on every buildFields; while null, setAddress, clearInfo and setFieldText have no
     * effect.
     */
    private var titleListView: TitleListView? = null
    private val summaryView = TextView(context)
    private val fieldsContainer = LinearLayout(context)
    private val submitButton = PrimaryButtonView(context)

    /** The chosen pickup point can change on PickupAddressActivity, so it is read again on resume. */
    private val resumeObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) refreshPickupAddress()
    }

    /**
     * Read fresh from the regional settings on each access; it is empty when there are no
     * settings, and then the payment field is left out.
     */
    private val payments: List<Payment>
        get() = SettingsPrefs.getRegionalSettings()?.payments.orEmpty()

    /**
     * Summary first, then the field container, then the button, so the list added later into
     * fieldsContainer sits between them.
     */
    init {
        orientation = VERTICAL
        val padding = context.dpToPx(16)
        summaryView.setTextColor(context.getThemeColor(R.attr.colorMainText))
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // With 16 dp padding, the bottom gap is 8 dp, which keeps the summary close to the list.
        summaryView.setPadding(padding, padding, padding, padding / 2)
        addView(summaryView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        fieldsContainer.orientation = VERTICAL
        addView(fieldsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        submitButton.setText(R.string.personal_info_submit)
        submitButton.setOnClickListener { submit() }
        addView(submitButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(padding, padding, padding, padding)
        })
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Builds the form for the mode; bonusesToPay goes into the order, orderPrice is shown as the
     * sum to pay.
     */
    fun showInfo(basket: Basket, pickupMode: Boolean, bonusesToPay: Double, orderPrice: Double) {
        this.basket = basket
        this.pickupMode = pickupMode
        this.bonusesToPay = bonusesToPay
        // The pre-order field is rebuilt showing the as-soon-as-possible text, so an old time must
        // not stay behind it.
        orderingTime = null
        val mode = context.getString(if (pickupMode) R.string.menu_header_pickup else R.string.menu_header_delivery)
        summaryView.text = context.getString(R.string.personal_info_summary, mode, orderPrice.formatWithTemplate())
        // Rebuilding drops any text already typed into the previous list.
        buildFields()
    }

    fun setLoading(loading: Boolean) {
        submitButton.isEnabled = !loading
        titleListView?.isEnabled = !loading
    }

    /**
     * Empties the address fields, so a newly added address is entered or chosen again.
     */
    fun clearInfo() {
        ADDRESS_FIELDS.forEach { setFieldText(it, "") }
    }

    fun setAddress(address: Address) {
        // Each setter finds nothing in pickup mode, so an address only fills the form in delivery
        // mode.
        setFieldText(TextDataModelName.STREET, address.street)
        setFieldText(TextDataModelName.HOME, address.home)
        setFieldText(TextDataModelName.APARTMENT, address.apartment)
        setFieldText(TextDataModelName.ENTRANCE, address.entrance)
        setFieldText(TextDataModelName.FLOOR, address.floor)
    }

    fun setPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        this.pickupAddresses = pickupAddresses
        // Writes only in pickup mode, as refreshPickupAddress checks the mode.
        refreshPickupAddress()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(resumeObserver)
    }

    override fun onDetachedFromWindow() {
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(resumeObserver)
        super.onDetachedFromWindow()
    }

    /**
     * Example: pickup mode with pre-order enabled and two payments gives PICKUP, SENDER_NAME,
     * SENDER_PHONE, PRE_ORDER_PREPARE_FOR, PAYMENT_TYPE, COMMENT, which is six fields. Delivery
     * mode with neither option gives five address fields, the name, the phone and the comment,
     * which is eight.
     */
    private fun buildFields() {
        val fields = mutableListOf<FormField>()
        if (pickupMode) {
            fields += field(TextDataModelName.PICKUP, pickupAddressText(), InputViewMode.CLICK, true)
        } else {
            fields += field(TextDataModelName.STREET, "", InputViewMode.EDIT, true)
            fields += field(TextDataModelName.HOME, "", InputViewMode.EDIT, true)
            fields += field(TextDataModelName.APARTMENT, "", InputViewMode.EDIT, false)
            fields += field(TextDataModelName.ENTRANCE, "", InputViewMode.EDIT, false)
            fields += field(TextDataModelName.FLOOR, "", InputViewMode.EDIT, false)
        }
        fields += field(TextDataModelName.SENDER_NAME, "", InputViewMode.EDIT, true)
        fields += field(TextDataModelName.SENDER_PHONE, "", InputViewMode.EDIT, true)
        if (isEnable(SettingsPrefs.getRegionalSettings()?.preOrderSettings)) {
            // Not required; the as-soon-as-possible text shows until a time is picked.
            fields += field(preOrderField(), context.getString(R.string.personal_info_as_soon_as_possible), InputViewMode.CLICK, false)
        }
        if (payments.isNotEmpty()) {
            fields += field(TextDataModelName.PAYMENT_TYPE, selectedPayment?.name ?: "", InputViewMode.CLICK, true)
        }
        fields += field(TextDataModelName.COMMENT, "", InputViewMode.EDIT, false)

        val list = TitleListView(context)
        list.setClickListener { name -> onFieldClick(name) }
        list.setItems(null, fields)
        // Without this, each showInfo would stack another list under the old one.
        fieldsContainer.removeAllViews()
        fieldsContainer.addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        titleListView = list

        // Name and phone start from the client stored on the device.
        val contacts = list.views.filterKeys {
            // Only the name and phone views get client defaults; the other fields keep the values
            // given in buildFields.
            it.modelName == TextDataModelName.SENDER_NAME || it.modelName == TextDataModelName.SENDER_PHONE
        }
        validator.applyClientDefaults(contacts, User())
    }

    private fun field(name: TextDataModelName, value: String, mode: InputViewMode, required: Boolean): FormField =
        CheckoutField(name, context.getString(name.hintResId), value, mode, required)

    /**
     * Used both when building the form and when writing the picked time, so the two always agree
     * with the current mode.
     */
    private fun preOrderField() =
        if (pickupMode) TextDataModelName.PRE_ORDER_PREPARE_FOR else TextDataModelName.PRE_ORDER_DELIVER_TO

    private fun onFieldClick(name: TextDataModelName) {
        when (name) {
            // Opens only when the context is a BaseActivity; otherwise the tap does nothing.
            TextDataModelName.PICKUP -> (context as? BaseActivity)?.let {
                PickupAddressActivity.startForResult(it, REQUEST_PICKUP_ADDRESS)
            }
            TextDataModelName.PRE_ORDER_PREPARE_FOR, TextDataModelName.PRE_ORDER_DELIVER_TO -> showTimePicker()
            TextDataModelName.PAYMENT_TYPE -> choosePayment()
            else -> {
            }
        }
    }

    private fun showTimePicker() {
        // The picker is set up again on each opening, because the mode or the pickup point may
        // have changed since the last one.
        timePicker.setPickup(pickupMode)
        if (pickupMode) pickupAddress()?.let { timePicker.setPickupAddress(it) }
        timePicker.setOnDateSelected { calendar ->
            orderingTime = calendar
            setFieldText(preOrderField(), timePicker.formatDate(calendar))
        }
        // The picker hands over the reason a chosen time is refused.
        timePicker.setOnInvalidTime { error -> showMessage(error) }
        // Opens on the previously picked time, or with null when none was picked.
        timePicker.show(context, orderingTime)
    }

    private fun choosePayment() {
        val list = payments
        if (list.isEmpty()) return
        (context as? BaseActivity)?.showListDialog(list, selectedPayment ?: list.first(), { it.name ?: "" }) { payment ->
            selectedPayment = payment
            setFieldText(TextDataModelName.PAYMENT_TYPE, payment.name ?: "")
        }
    }

    /**
     * Checks the form and hands the order body over by payment type: on receipt, card page or
     * Google Pay.
     */
    private fun submit() {
        val cart = basket ?: return
        val fields = titleListView?.views ?: return
        // A non-null result is shown as a message and stops the submit.
        validator.validateAll(fields, null)?.let { return showMessage(it) }

        // Null in delivery mode; in pickup mode, a missing point stops the submit with a message.
        val address = if (pickupMode) {
            pickupAddress() ?: return showMessage(context.getString(R.string.personal_info_not_pickup_address))
        } else null

        val time = orderingTime
        if (time != null) {
            // The picker is given the same mode and point as when the time was chosen, so isValid
            // judges it under the same rules.
            timePicker.setPickup(pickupMode)
            address?.let { timePicker.setPickupAddress(it) }
            // The chosen time may have passed while the form was filled in.
            if (!timePicker.isValid(time)) return showMessage(context.getString(R.string.personal_info_time_expired))
        }

        val payment = selectedPayment ?: Payment()
        val json = OrderRequestBuilder(cart).buildOrderRequest(fields, address, payment, time, bonusesToPay)
        // ONLINE goes to the card page with this server's back addresses. GOOGLE_PAY is sent with
        // empty card number and expiry. Any other type goes to onSubmitOrder.
        when (payment.type) {
            PaymentType.ONLINE -> listener?.onSubmitCardOrder(json, WebPaymentActivity.backUrls())
            PaymentType.GOOGLE_PAY -> listener?.onSubmitGooglePayOrder(json, "", "")
            else -> listener?.onSubmitOrder(json)
        }
    }

    /**
     * The point stored in AppConfig wins over the first item of the list; the result is null when
     * both are absent.
     */
    private fun pickupAddress(): PickupAddress? = AppConfig.pickupAddress() ?: pickupAddresses?.firstOrNull()

    private fun pickupAddressText(): String = pickupAddress()?.getShowingPickupAddress(true) ?: ""

    private fun refreshPickupAddress() {
        if (pickupMode) setFieldText(TextDataModelName.PICKUP, pickupAddressText())
    }

    private fun setFieldText(name: TextDataModelName, text: String?) {
        // Sets the text of the first view whose model name matches; when the list is not built or
        // the field is absent, nothing happens.
        titleListView?.views?.entries?.firstOrNull { it.key.modelName == name }?.value?.setText(text)
    }

    private fun showMessage(message: String) {
        // The dialog has an OK button that does nothing beyond closing it.
        showDialog(context, message = message) { it.addOkButton { } }
    }
}

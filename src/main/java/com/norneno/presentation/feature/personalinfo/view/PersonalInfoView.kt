/*
 * Screen container for the personal-info step: it holds a toolbar, a progress view and a content
 * area with one PersonalAddressView at a time. showInfo must run first, because it builds that
 * inner view and relays its three submit callbacks to the outer listener, next to toolbar
 * navigation clicks. Until then, the calls passed on to the inner view are skipped because
 * infoView is still null.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.appcompat.widget.Toolbar
import app.ui.helpers.bindView
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.Basket
import com.norneno.presentation.base.view.ProgressView
import com.google.gson.JsonObject
import kz.NorneNo.KaragandaRayan.R

class PersonalInfoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ProgressView {

    /**
     * Receives navigation and order-submit events, and while it is null those events are dropped.
     */
    var listener: Listener? = null

    private var infoView: PersonalAddressView? = null

    private val progressView: ProgressView by bindView(R.id.progress_view)

    private val content: LinearLayout by bindView(R.id.personal_content)

    interface Listener {
        fun onNavigationClick()

        fun onSubmitOrder(order: JsonObject)

        fun onSubmitCardOrder(order: JsonObject, urlBack: UrlBack)

        fun onSubmitGooglePayOrder(order: JsonObject, cardNumber: String, cardExpire: String)
    }

    fun showInfo(basket: Basket, pickupMode: Boolean,
            bonusesToPay: Double, orderPrice: Double) {
        // Removes the previous inner view so that repeated calls leave only one
        // PersonalAddressView in the content area.
        content.removeAllViews()

        infoView = PersonalAddressView(context).apply {
            // The adapter reads listener when each callback fires, so a listener set after
            // showInfo still receives submits.
            setListener(object : PersonalAddressView.Listener {
                override fun onSubmitOrder(order: JsonObject) {
                    listener?.onSubmitOrder(order)
                }

                override fun onSubmitCardOrder(order: JsonObject, urlBack: UrlBack) {
                    listener?.onSubmitCardOrder(order, urlBack)
                }

                override fun onSubmitGooglePayOrder(order: JsonObject, cardNumber: String, cardExpire: String) {
                    listener?.onSubmitGooglePayOrder(order, cardNumber, cardExpire)
                }
            })
        }
        content.addView(infoView)
        // Data is passed after addView, so the inner view is already attached when it is filled.
        infoView?.showInfo(basket, pickupMode, bonusesToPay, orderPrice)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<Toolbar>(R.id.personal_toolbar).apply {
            setNavigationOnClickListener {
                listener?.onNavigationClick()
            }
        }
    }

    override fun showProgress() {
        progressView.showProgress()
        // Progress is shown on the overlay view and also set as the inner view's loading state.
        infoView?.setLoading(true)
    }

    override fun hideProgress() {
        progressView.hideProgress()
        infoView?.setLoading(false)
    }

    fun clearInfo() {
        infoView?.clearInfo()
    }

    fun setAddress(address: Address) {
        infoView?.setAddress(address)
    }

    fun setPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        infoView?.setPickupAddresses(pickupAddresses)
    }
}

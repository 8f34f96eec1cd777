package com.norneno.domain.event.order

import app.events.AppEventBus

/**
 * Order events for the rest of the app, posted on [AppEventBus].
 */
object OrderEvents {

    /**
     * Posted once an order has been accepted by the server.
     */
    object OrderSent

    /**
     * The same OrderSent object is posted every time, so subscribers can compare it by identity.
     */
    fun notifyOrderSent() {
        AppEventBus.bus.post(OrderSent)
    }
}

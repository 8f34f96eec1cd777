/*
 * Lets the user choose one pickup address from the list held in AppConfig and returns to the
 * caller that started it through startForResult. The choice goes back through the shared
 * SelectedPickupAddress object rather than through result data.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.content.Intent
import android.os.Bundle
import app.storage.AppConfig
import app.ui.base.BaseActivity
import app.pickup.preorder.SelectedPickupAddress
import com.norneno.domain.injection.component.AppComponent
import kotlinx.android.synthetic.main.activity_pickup_address.*
import kz.NorneNo.KaragandaRayan.R

class PickupAddressActivity : BaseActivity() {

    companion object {
        fun startForResult(activity: BaseActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PickupAddressActivity::class.java), requestCode)
        }
    }

    override fun initComponent(component: AppComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_address)

        val pickupAddresses = AppConfig.getPickupAddresses()
        // A null or empty list leaves nothing to pick, so the screen closes aborted, and the
        // return keeps the view from being wired to a missing list.
        if (pickupAddresses.isNullOrEmpty()) {
            finishAborted()
            return
        }

        lifecycle.addObserver(pickupAddressesMainView)
        pickupAddressesMainView.setAddresses(pickupAddresses)
        pickupAddressesMainView.selectAddressListener = { pickupAddress ->
            SelectedPickupAddress.selectedAddress = pickupAddress
            finishOk()
        }
    }

}

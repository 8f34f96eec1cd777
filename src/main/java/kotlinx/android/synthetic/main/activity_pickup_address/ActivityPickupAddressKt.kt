package kotlinx.android.synthetic.main.activity_pickup_address

import android.app.Activity
import com.norneno.presentation.feature.personalinfo.view.PickupAddressesMainView
import kz.NorneNo.KaragandaRayan.R

// The views of R.layout.activity_pickup_address, in place of the Kotlin Android Extensions
// synthetic properties (no compiler plugin in this build). Each read looks the view up again.

val Activity.pickupAddressesMainView: PickupAddressesMainView get() = findViewById(R.id.pickupAddressesMainView)

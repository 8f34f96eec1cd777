package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pickup.adapter.PickupAddressAdapter
import com.norneno.data.dto.PickupAddress

/**
 * The list of pickup points of PickupAddressActivity with today's hours and an open/closed badge;
 * a tap reports the point. The badges are redrawn whenever the screen comes back, since they
 * depend on the time.
 */
class PickupAddressesMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    /**
     * Taps are dropped while this is null. It is read at tap time, so it can be set after
     * construction.
     */
    var selectAddressListener: ((PickupAddress) -> Unit)? = null

    private val adapter = PickupAddressAdapter()

    init {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        adapter.setOnAddressClick { address -> selectAddressListener?.invoke(address) }
    }

    fun setAddresses(addresses: List<PickupAddress>) {
        adapter.setItems(addresses)
    }

    /**
     * Runs only once this view is added as an observer to a lifecycle. It rebinds every row, so
     * the open/closed badges follow the clock.
     */
    override fun onResume(owner: LifecycleOwner) {
        adapter.notifyDataSetChanged()
    }
}

/*
 * Shows pickup points in a RecyclerView list, one row per PickupAddress with its name, today's
 * working period and an open or closed label. The adapter inflates rows and binds each one through
 * its view holder. A row click passes the bound address to the callback set by setOnAddressClick.
 * That callback is read at click time, so it may be set before or after rows exist.
 */
package app.pickup.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.helpers.getColorWithFallback
import app.ui.helpers.getString
import app.ui.helpers.getThemeColor
import app.ui.helpers.hide
import app.ui.helpers.setVisible
import app.ui.helpers.show
import com.norneno.data.dto.PickupAddress
import com.norneno.domain.offers.DeliveryConditions
import com.norneno.presentation.base.adapter.list.BaseAdapter
import com.norneno.presentation.utils.ResourceUtils
import kz.NorneNo.KaragandaRayan.R

class PickupAddressAdapter : BaseAdapter<PickupAddress, PickupAddressAdapter.PickupAddressViewHolder>() {


    /**
     * Null until setOnAddressClick is called, and clicks are dropped until then.
     */
    private var onAddressClick: ((PickupAddress) -> Unit)? = null

    fun setOnAddressClick(block: (PickupAddress) -> Unit) {
        onAddressClick = block
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): PickupAddressViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_pickup_addresses,
            parent,
            false
        )

        return PickupAddressViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: PickupAddressViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * This is an inner class so its click listener can reach the adapter's onAddressClick. The
     * three colours are resolved once per holder and reused on every bind.
     */
    inner class PickupAddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.item_location_name)

        private val workTimeView: TextView = view.findViewById(R.id.item_location_work_time)
        private val openView: TextView = view.findViewById(R.id.item_location_open)
        private val closeView: TextView = view.findViewById(R.id.item_location_close)

        /**
         * Null until the first bind, so a click on an unbound row does nothing.
         */
        private var address: PickupAddress? = null
        private val mainTextColor = getThemeColor(itemView.context, R.attr.colorMainTextLight)
        private val colorDayOff = getColorWithFallback(itemView.context, R.color.pinkish_red)
        private val colorOpen = getColorWithFallback(itemView.context, R.color.pea_green)

        init {
            itemView.background = ResourceUtils.createBackground(itemView.context, 0f)
            itemView.setOnClickListener {
                address?.let { onAddressClick?.invoke(it) }
            }
        }

        /**
         * Rows are recycled, so each branch sets the text, colour and visibility of every view it
         * touches again.
         */
        fun bind(pickupAddress: PickupAddress) {
            address = pickupAddress
            nameView.text = pickupAddress.getShowingPickupAddress(true)

            val period = DeliveryConditions.getWorkPeriod(pa = pickupAddress)
            workTimeView.show()
            // Only the partial-day branch uses this, because an all-day point shows no open or
            // closed label.
            val isOpen = DeliveryConditions.isPickupOpenAt(pickupAddress)
            if (period.isAllDay) {
                workTimeView.text = getString(R.string.pickup_address_all_day)
                workTimeView.setTextColor(colorOpen)
                openView.hide()
                closeView.hide()
            } else {
                val isDayOff = period.isDayOff
                workTimeView.setTextColor(if (isDayOff) colorDayOff else mainTextColor)
                workTimeView.text = if (isDayOff) getString(R.string.about_day_off) else "$period,"
                // There are three outcomes: a day off hides both labels, an open point shows only
                // openView, and a closed point on a working day shows only closeView.
                val showOpenView = isOpen && !isDayOff
                openView.setVisible(showOpenView)
                closeView.setVisible(!showOpenView && !isDayOff)
            }
        }
    }
}

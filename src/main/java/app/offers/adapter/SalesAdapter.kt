/*
 * Adapts a list of Sale items to RecyclerView rows, each row being a list_item_sale view that
 * renders its own Sale. List storage and item lookup come from BaseListAdapter; this subclass only
 * inflates rows and binds them.
 */
package app.offers.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.sale.Sale
import com.norneno.presentation.base.adapter.list.BaseListAdapter
import com.norneno.presentation.feature.sale.view.SalesItemView
import kz.NorneNo.KaragandaRayan.R

internal class SalesAdapter : BaseListAdapter<Sale, SalesAdapter.SalesViewHolder>() {

    init {
        // Item animations are switched off for this list through the base adapter.
        enableAnimations(false)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SalesViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_sale, parent, false)

        return SalesViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: SalesViewHolder, position: Int) {

        holder.bind(getItem(position))
    }

    inner class SalesViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The root of list_item_sale must be a SalesItemView, or this cast throws when the holder
         * is created.
         */
        private val salesItemView: SalesItemView = view as SalesItemView

        internal fun bind(sale: Sale) {
            salesItemView.bind(sale)
        }
    }
}

/*
 * Shows special offers as clickable cards with an image and an optional name, sizing each card
 * from the screen width and orientation. On each bind the holder stores the offer and recomputes
 * the card width. It then queues an image load, flagged when the width or orientation differ from
 * what the holder last saw. Clicks go to onItemClickListener with the offer currently bound to
 * that holder.
 */
package app.offers.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.storage.SettingsPrefs
import app.ui.helpers.getScreenWidth
import app.ui.helpers.isPortrait
import app.ui.helpers.setWidth
import app.ui.helpers.setVisible
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.presentation.base.adapter.list.BaseListAdapter
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView
import kotlin.math.roundToInt
import kz.NorneNo.KaragandaRayan.R

internal class SpecialOffersAdapter : BaseListAdapter<SpecialOffer, SpecialOffersAdapter.SpecialOfferViewHolder>() {

    /**
     * Set by the owning screen; while it is null, taps on cards do nothing.
     */
    var onItemClickListener: ((SpecialOffer) -> Unit)? = null

    init {
        // Selection support in the base adapter is turned off for this list.
        enableSelection(false)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SpecialOfferViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_special_offer, parent, false)

        return SpecialOfferViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: SpecialOfferViewHolder, position: Int) {

        holder.bind(getItem(position))
    }

    inner class SpecialOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: WebImageView = itemView.findViewById(R.id.specialOfferImage)
        private val name: BaseTextView = itemView.findViewById(R.id.specialOfferName)

        private var specialOffer: SpecialOffer? = null
        /**
         * Orientation this holder saw at its last check; it starts at the orientation at creation
         * and is updated in updateImageSize.
         */
        private var orientation = itemView.context.resources.configuration.orientation

        init {
            // Registered once per holder, it reads specialOffer at click time. A recycled holder
            // therefore reports the offer it was last bound to, and nothing fires before the first
            // bind.
            itemView.setOnClickListener {
                specialOffer?.let { onItemClickListener?.invoke(it) }
            }

            image.setCorners(25, 10)
        }

        private fun updateImageSize(specialOffer: SpecialOffer) {
            // itemCount is the adapter's count, so a lone offer is sized differently from one in a
            // longer list.
            val isOneItem = itemCount == 1

            var newSize = Pair<Int, Int>(0, 0)
            val context = itemView.context
            val width = context.getScreenWidth()
            // In portrait, a single offer spans the parent, while several each take 80% of screen
            // width (1080 px gives 864). In landscape the width is always 40% (1080 gives 432).
            // The value named height is what is applied as the width.
            val height = if (context.isPortrait()) {
                val w = if (isOneItem) ViewGroup.LayoutParams.MATCH_PARENT else (width * 0.8).roundToInt()
                newSize = Pair(w, w)
                w
            } else {
                val w = (width * 0.4).roundToInt()
                newSize = Pair(w, w)
                w
            }
            var isResized = false
            val params = itemView.layoutParams
            // Missing layout params count as width 0, so any computed width, including
            // MATCH_PARENT (-1), triggers a resize.
            val currentSize = params?.width ?: 0
            if (currentSize != newSize.first) {
                itemView.setWidth(height)
                isResized = true
            }

            var isOrientationChanged = false
            val newOrientation = itemView.context.resources.configuration.orientation
            // Compares with the orientation stored at the previous check, so only the first bind
            // after a rotation reports a change for this holder.
            if (newOrientation != orientation) {
                orientation = newOrientation
                isOrientationChanged = true
            }

            // Reload the image when the item size or the screen orientation has changed
            val isChanged = isOrientationChanged || isResized
            // The load is posted to the item view's queue, so it runs after bind returns, using
            // the changed flag captured now.
            itemView.post {
                image.loadImage(specialOffer.image, true, scaleType = ImageView.ScaleType.CENTER_CROP, isResized = isChanged)
            }
        }

        internal fun bind(specialOffer: SpecialOffer) {
            this.specialOffer = specialOffer

            updateImageSize(specialOffer)
            name.text = specialOffer.name
            // The name is shown or hidden from the stored preference on every bind.
            name.setVisible(SettingsPrefs.isTitleMenuShown())
        }
    }
}

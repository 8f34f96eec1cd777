/*
 * Shows a special offer in a layout that matches the screen orientation. Both the portrait and the
 * landscape layouts are inflated once, and bind fills both with the same offer. Rotating therefore
 * only swaps the child view and needs no rebind. updateLayout remembers the last orientation and
 * swaps only when it differs. init forces the first swap, and attaching or a configuration change
 * checks again.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import app.ui.helpers.isPortrait
import app.ui.helpers.screenHeight
import app.ui.helpers.screenWidth
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.presentation.base.view.FSLinearLayout
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView
import kotlin.math.roundToInt
import kz.NorneNo.KaragandaRayan.R

class SpecialOfferView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with no parent and attached later by updateLayout, one at a time.
     */
    private val portraitView: View = LayoutInflater.from(context).inflate(R.layout.custom_view_offer_portrait, null)
    private val landscapeView: View = LayoutInflater.from(context).inflate(R.layout.custom_view_offer_landscape, null)
    /**
     * Only the landscape layout's description container receives the maxHeight set in init.
     */
    private val descriptionContainer: FSLinearLayout = landscapeView.findViewById(R.id.offerDescriptionContainer)

    private val portraitImage: WebImageView = portraitView.findViewById(R.id.offerImage)
    private val landscapeImage: WebImageView = landscapeView.findViewById(R.id.offerImage)

    private val namePortrait: BaseTextView = portraitView.findViewById(R.id.offerName)
    private val nameLandscape: BaseTextView = landscapeView.findViewById(R.id.offerName)

    private val descriptionPortrait: BaseTextView = portraitView.findViewById(R.id.offerDescription)
    private val descriptionLandscape: BaseTextView = landscapeView.findViewById(R.id.offerDescription)

    /**
     * Starts at the current orientation, so an unforced first updateLayout would return early,
     * which is why init passes force.
     */
    private var orientation = resources.configuration.orientation

    /**
     * Chosen from context.isPortrait when read, not from the stored orientation field.
     */
    private val view get() = if (context.isPortrait) portraitView else landscapeView

    fun bind(offer: SpecialOffer) {
        // Both images load the same offer image, so either layout can be shown after a rotation
        // without loading again.
        portraitImage.loadImage(offer.image, true, scaleType = ImageView.ScaleType.CENTER_CROP)
        landscapeImage.loadImage(offer.image, true, scaleType = ImageView.ScaleType.CENTER_CROP)

        // A null name or description becomes empty text, which replaces any text left from an
        // earlier bind.
        namePortrait.text = offer.name ?: ""
        nameLandscape.text = offer.name ?: ""

        descriptionPortrait.text = offer.description ?: ""
        descriptionLandscape.text = offer.description ?: ""
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching checks again, in case the orientation changed while the view was detached.
        updateLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    // Swaps the layout only when the orientation changed, unless forced
    private fun updateLayout(force: Boolean = false) {
        val orientation = resources.configuration.orientation

        if (orientation == this.orientation && !force) return
        this.orientation = orientation

        // The old layout is removed before the new one is added, so the frame holds exactly one
        // child.
        this.removeAllViews()
        this.addView(view)
    }

    init {
        portraitImage.setSize(25, 10)
        landscapeImage.setSize(25, 10)

        // The value is computed once here and not on rotation: 60% of the width in portrait or of
        // the height in landscape, rounded. For example, 1080 px gives 648.
        descriptionContainer.maxHeight = (context.run { if (isPortrait) screenWidth else screenHeight } * 0.6).roundToInt()
        updateLayout(true)

        // Lets the children draw outside this frame's bounds and padding.
        clipChildren = false
        clipToPadding = false
    }
}

/*
 * Renders one food's header card on the modifiers screen: its image, labels, name, description,
 * parameter choice, prices and a quantity counter. bind stores the Food and fills every section.
 * The counter and parameter callbacks write modifierCount and chosenParameter back into that same
 * Food and then fire changeListener. The container's orientation serves as the record of the last
 * applied layout: updateLayoutOrientation switches it and resizes the image box, and updateImage
 * reads it through previousOrientation to choose the image URL.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView

import app.analytics.events.Analytics
import app.ui.helpers.bindView
import app.ui.helpers.setVisible
import app.ui.base.BaseActivity
import app.ui.cost.CostAnimator
import app.ui.dialog2.DialogLauncher
import app.ui.grid.ItemWidthCalculator
import app.ui.labels.LabelAdapter

import com.norneno.data.dto.foods.Food
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.ParameterView
import com.norneno.presentation.base.view.SpaceItemDecoration
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import kz.NorneNo.KaragandaRayan.R

class HeaderModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    /**
     * Stays null until bind; updateLabels, updatePrices and updateCounter do nothing while it is
     * null.
     */
    private var food: Food? = null
    /**
     * Created on the first bind that has labels and reused afterwards, so the layout manager and
     * item decoration are attached only once.
     */
    private var labelAdapter: LabelAdapter? = null

    /**
     * Fires after every counter press and every parameter pick; needRedrawParametersListener fires
     * only after a parameter pick.
     */
    var changeListener: (() -> Unit)? = null
    var needRedrawParametersListener: (() -> Unit)? = null

    private val container: LinearLayout by bindView(R.id.item_modifier_container)
    private val imageContainer: RelativeLayout by bindView(R.id.item_modifier_image_container)
    private val imageView: WebImageView by bindView(R.id.item_modifier_image)
    private val labelRecycler: RecyclerView by bindView(R.id.item_modifier_label_container)
    private val nameTextView: TextView by bindView(R.id.item_modifier_name)
    private val descriptionTextView: TextView by bindView(R.id.item_modifier_name_description)
    private val parameterView: ParameterView by bindView(R.id.item_modifier_parameter)
    private val priceTextView: CostTextView by bindView(R.id.item_modifier_price)
    private val oldPriceTextView: CostTextView by bindView(R.id.item_modifier_old_price)
    private val counterView: CounterView by bindView(R.id.food_item_counter)
    /**
     * Spacing applied by the label item decoration on the left and bottom of each label.
     */
    private val paddingLittle: Int = resources.getDimensionPixelOffset(R.dimen.padding_little)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Not forced, so nothing changes when the container already matches the current
        // orientation.
        updateLayoutOrientation(container.resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // A null configuration makes updateLayoutOrientation return without changes.
        updateLayoutOrientation(newConfig?.orientation)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The full-size image dialog opens only when the food has an original image URL and the
        // host context is a BaseActivity; otherwise the click does nothing.
        imageView.setOnClickListener {
            food?.image?.originalImage?.let { url ->
                (context as? BaseActivity)?.let { activity ->
                    Analytics.onImageOpened()

                    DialogLauncher(activity.supportFragmentManager, url, false).show()
                }
            }
        }

        // Forced so the image box gets its size even when the inflated container orientation
        // already matches the configuration.
        updateLayoutOrientation(context.resources.configuration.orientation, true)

        oldPriceTextView.paintFlags = oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun bind(food: Food) {
        this.food = food
        // Writes the minimum into the Food itself, so a count of 0 becomes 1 before the counter is
        // shown.
        if (food.modifierCount < 1) food.modifierCount = 1
        // Chooses the image from the container's current layout; updateLayoutOrientation does not
        // call this, so the URL is picked only here.
        updateImage(previousOrientation)
        updateLabels()

        nameTextView.text = food.name
        descriptionTextView.text = food.description

        // Not silent, so the parameter listener is installed for this food; prices are then set
        // without animation.
        updateParameters(false)

        updateCounter()
        updatePrices(false)

        // A new listener replaces the previous one on every bind and acts on the food passed here.
        counterView.listener = object : CounterView.CounterListener {
            override fun onDecrement() {
                // The count never drops below 1, but changeListener still fires when a decrement
                // is pressed at 1.
                if (food.modifierCount > 1) food.modifierCount = food.modifierCount - 1
                updateCounter()

                changeListener?.invoke()
            }

            override fun onIncrement() {
                food.modifierCount = food.modifierCount + 1
                updateCounter()

                changeListener?.invoke()
            }
        }
    }

    /**
     * Any orientation other than landscape, including undefined, uses the portrait layout. In
     * portrait the image box fills the width and its height is 40% of the item width, so 500 px
     * gives 200 px. In landscape the box is a square taken from a dimension.
     */
    private fun updateLayoutOrientation(orientation: Int?, force: Boolean = false) {
        orientation ?: return

        val isPortrait = orientation != Configuration.ORIENTATION_LANDSCAPE

        // The container's own orientation holds the layout that was applied last
        if (previousOrientation != (if (isPortrait) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL) || force) {
            val params = if (isPortrait) {
                val width = (ItemWidthCalculator.calculateItemWidth() * 0.4f).toInt()
                container.orientation = LinearLayout.VERTICAL
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width)
            } else {
                val size = context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
                container.orientation = LinearLayout.HORIZONTAL
                LinearLayout.LayoutParams(size, size)
            }
            imageContainer.layoutParams = params
            // Silent refresh re-applies the parameters without replacing the listener that bind
            // installed.
            updateParameters(true)
        }
    }

    /**
     * Holds a LinearLayout orientation value, not a Configuration constant.
     */
    private val previousOrientation: Int
        get() = container.orientation

    private fun updateLabels() {
        food?.let { food ->
            labelRecycler.setVisible(food.labels.isNotEmpty())
            // When there are no labels the list is hidden and the adapter keeps its previous
            // items.
            if (food.labels.isNotEmpty()) {
                if (labelAdapter == null) {
                    labelAdapter = LabelAdapter()
                    labelRecycler.adapter = labelAdapter
                    labelRecycler.layoutManager = FlowLayoutManager().apply { isAutoMeasureEnabled = true }
                    labelRecycler.addItemDecoration(SpaceItemDecoration(paddingLittle, 0, 0, paddingLittle))
                }

                labelAdapter?.setItems(food.labels)
            }
        }
    }

    private fun updateImage(orientation: Int) {
        // LinearLayout.HORIZONTAL is the value bind passes for a landscape layout.
        val imageUrl = if (orientation == LinearLayout.HORIZONTAL) {
            food?.image?.landscape
        } else {
            food?.image?.portrait
        }

        // Posted, so the load starts on a later turn of the UI thread rather than inside the
        // current call.
        imageView.post {
            imageView.loadImage(imageUrl, true, scaleType = ImageView.ScaleType.CENTER_CROP)
        }
    }

    private fun updatePrices(isAnimate: Boolean) {
        food?.let {
            val price = it.chosenParameter.getCalculatedPrice(false)
            val oldPrice = it.chosenParameter.getCalculatedOldPrice(false)
            // The old price shows only when it is strictly higher, so 1200 against 1000 is shown
            // and equal prices hide it; a hidden old price keeps its last text.
            val isShowOldPrice = oldPrice > price

            oldPriceTextView.setVisible(isShowOldPrice)

            // Only parameter changes animate; bind sets the values directly.
            if (isAnimate) {
                CostAnimator.animateCost(priceTextView, price)
                if (isShowOldPrice) CostAnimator.animateCost(oldPriceTextView, oldPrice)
            } else {
                priceTextView.setCost(price)
                if (isShowOldPrice) oldPriceTextView.setCost(oldPrice)
            }
        }
    }

    private fun updateCounter() {
        food?.let {
            val count = it.modifierCount

            // Decrement is enabled above the minimum of 1. Counts of 0 or less leave the
            // displayed number unchanged.
            counterView.setDecrementEnabled(count > 1)
            if (count > 0) counterView.setCount(count)
        }
    }

    private fun updateParameters(isSilent: Boolean) {
        val parameters = food?.parameters
        // Before bind, both the parameters and the choice passed are null.
        parameterView.setParameters(parameters, food?.chosenParameter, false)

        // A silent call leaves the listener from the last non-silent call in place.
        if (isSilent) return
        // A pick is written into the Food, prices animate to the new values, and then both
        // listeners fire; the counter is not touched.
        parameterView.listener = { parameter ->
            food?.let {
                it.chosenParameter = parameter

                updatePrices(true)
                changeListener?.invoke()
                needRedrawParametersListener?.invoke()
            }
        }
    }
}

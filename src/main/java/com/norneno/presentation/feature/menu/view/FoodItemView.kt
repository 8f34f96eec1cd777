/*
 * Draws one menu food row from a Food and passes its taps to the Listener given in bind. The
 * counter, star and row click handlers are set up once in init, but they read the stored food and
 * listener, so they do nothing until bind has run. Counter decrement and increment become onRemove
 * and onAdd. A row tap asks for the modifiers screen only when the chosen parameter has modifiers.
 * A star tap asks the listener and redraws the star from its answer.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.storage.SettingsPrefs
import app.ui.helpers.formatWithTemplate
import app.ui.helpers.setVisible
import com.norneno.data.dto.foods.Food
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import kz.NorneNo.KaragandaRayan.R

/**
 * One food row of the menu: image, name, description, price, favourite star and a quantity
 * counter for the chosen parameter.
 */
class FoodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Actions of a food row. The Boolean results tell whether the favourite state changed.
     */
    interface Listener {
        fun onAdd(food: Food?)
        fun onRemove(food: Food?)
        fun onOpenModifiers(food: Food?)
        fun onRemoveFavorite(menuId: Int): Boolean
        fun onFavoriteClick(food: Food?): Boolean
    }

    private val imageView: WebImageView
    private val nameView: TextView
    private val descriptionView: TextView
    private val priceView: TextView
    private val favoriteView: ImageView
    private val counterView: CounterView

    /**
     * Set by bind and null before it, which is why the handlers from init return early instead of
     * calling the listener.
     */
    private var food: Food? = null
    private var listener: Listener? = null
    /**
     * The star state being shown, changed only by bind and by a star tap.
     */
    private var favorite = false
    private var inFavoritesCategory = false

    init {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.view_food_item, this)
        imageView = findViewById(R.id.food_item_image)
        nameView = findViewById(R.id.food_item_name)
        descriptionView = findViewById(R.id.food_item_description)
        priceView = findViewById(R.id.food_item_price)
        favoriteView = findViewById(R.id.food_item_favorite)
        counterView = findViewById(R.id.food_item_count)

        counterView.setListener(object : CounterView.CounterListener {
            override fun onDecrement() {
                listener?.onRemove(food)
            }

            override fun onIncrement() {
                listener?.onAdd(food)
            }
        })
        favoriteView.setOnClickListener { onFavoriteTap() }
        // Foods with modifiers open the modifiers screen from the row itself.
        setOnClickListener {
            val current = food ?: return@setOnClickListener
            if (current.chosenParameter.isHaveModifiers) listener?.onOpenModifiers(current)
        }
    }

    /**
     * inFavoritesCategory marks a row inside the favourites category, where the star removes the
     * food from favourites.
     */
    fun bind(food: Food, isFavorite: Boolean, inFavoritesCategory: Boolean, listener: Listener) {
        this.food = food
        this.listener = listener
        // A row of the favourites category starts with a filled star whatever isFavorite says:
        // isFavorite = false with inFavoritesCategory = true gives favorite = true.
        this.favorite = isFavorite || inFavoritesCategory
        this.inFavoritesCategory = inFavoritesCategory

        nameView.text = food.name ?: ""
        val description = food.description
        descriptionView.text = description ?: ""
        descriptionView.setVisible(!description.isNullOrEmpty())
        priceView.text = food.chosenParameter.cost.formatWithTemplate()
        // A food without an image shows the default image from the settings instead.
        imageView.loadImage(food.image?.originalImage ?: SettingsPrefs.getDefaultImage(), true, scaleType = ImageView.ScaleType.CENTER_CROP)

        val count = food.parameterCount
        counterView.count = count
        // At zero the decrement button is disabled, so the row offers no removal until the food
        // has been added.
        counterView.setDecrementEnabled(count > 0)
        updateFavorite()
    }

    private fun onFavoriteTap() {
        val current = food ?: return
        val callbacks = listener ?: return
        // Inside the favourites category the star can only remove. The star turns off only if
        // onRemoveFavorite reports a change, and it never turns back on here.
        if (inFavoritesCategory) {
            if (callbacks.onRemoveFavorite(current.id)) favorite = false
        } else {
            // Outside that category the listener's answer becomes the new state directly, so a
            // false result shows an empty star.
            favorite = callbacks.onFavoriteClick(current)
        }
        updateFavorite()
    }

    /**
     * Redraws the star from the favorite flag, using the platform's big star drawables.
     */
    private fun updateFavorite() {
        favoriteView.setImageResource(if (favorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
    }
}

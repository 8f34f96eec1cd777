/*
 * Shows one Sale and lets a tap open or close its description. bind stores the Sale and fills the
 * picture, name and text. The click listener flips isShowDetail on that same stored object, and
 * updateDetail turns the flag into visibility. Both paths share this one rule.
 */
package com.norneno.presentation.feature.sale.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.ui.helpers.dpToPx
import app.ui.helpers.getThemeColor
import app.ui.helpers.setVisible
import com.norneno.data.dto.sale.Sale
import com.norneno.presentation.base.view.WebImageView
import kz.NorneNo.KaragandaRayan.R

/**
 * One sale card (root of R.layout.list_item_sale): picture and name of the offer; a tap opens or
 * closes its description. The open state is kept in the Sale, so it survives a reload.
 */
class SalesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView = WebImageView(context)
    private val nameView = TextView(context)
    private val descriptionView = TextView(context)
    /**
     * Null until bind; a tap before that is ignored.
     */
    private var sale: Sale? = null

    init {
        orientation = VERTICAL
        val padding = context.dpToPx(16)
        imageView.setSize(25, 10)
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        nameView.setTextColor(context.getThemeColor(R.attr.colorMainText))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        nameView.setPadding(padding, padding / 2, padding, padding / 2)
        addView(nameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        descriptionView.setTextColor(context.getThemeColor(R.attr.colorMainTextLight))
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        descriptionView.setPadding(padding, 0, padding, padding)
        addView(descriptionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        setOnClickListener {
            val current = sale ?: return@setOnClickListener
            // The flag lives in the Sale object itself, so another view bound to the same object
            // shows it open too.
            current.isShowDetail = !current.isShowDetail
            updateDetail(current)
        }
    }

    fun bind(sale: Sale) {
        this.sale = sale
        val offer = sale.offer
        // With no image address, the view is hidden, but loadImage is still called with that
        // value.
        imageView.setVisible(!offer.image.isNullOrEmpty())
        imageView.loadImage(offer.image, true, scaleType = ImageView.ScaleType.CENTER_CROP)
        nameView.text = offer.name ?: ""
        descriptionView.text = offer.description ?: ""
        updateDetail(sale)
    }

    private fun updateDetail(sale: Sale) {
        // A sale marked open but with no description shows nothing extra, because both conditions
        // must hold.
        descriptionView.setVisible(sale.isShowDetail && !sale.offer.description.isNullOrEmpty())
    }
}

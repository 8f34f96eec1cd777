/*
 * Shows one modifier category as a title above a vertical list of its modifiers. onFinishInflate
 * configures the list once, and bind sets the title and installs a new ModifiersAdapter built from
 * the food, the category and the change listener.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.feature.modifiers.adapter.ModifiersAdapter
import app.ui.helpers.bindView

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food

import kz.NorneNo.KaragandaRayan.R

class TitleModifierItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val modifierTitle: TextView by bindView(R.id.item_modifier_text)
    private val modifierList: RecyclerView by bindView(R.id.item_modifier_list)

    fun bind(food: Food, modifiers: CategoryModifiers, listener: ModifierView.ModifierChangeListener) {
        modifierTitle.text = modifiers.name

        // A fresh adapter on every bind, so nothing from an earlier category is reused.
        modifierList.adapter = ModifiersAdapter(food, modifiers, listener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        modifierList.run {
            layoutManager = LinearLayoutManager(this@TitleModifierItemView.context)
            // The inner list does not take part in nested scrolling with its scrolling parent.
            isNestedScrollingEnabled = false
            // Without an item animator, list changes apply immediately with no animation.
            itemAnimator = null
        }
    }
}

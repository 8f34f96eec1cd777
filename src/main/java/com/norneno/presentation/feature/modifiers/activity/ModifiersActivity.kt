/*
 * Shows a screen where the user picks modifiers for a Food passed in the launching intent, then
 * adds that food to the basket. onCreate reads the food and copies each parameter's category
 * modifiers into a map keyed by parameter id. The adapter, the listener and the price button all
 * read the list for food.chosenParameterId. The listener refreshes the price after every change.
 * The add button first checks whether ordering is possible, then validates the copies, writes them
 * back to the food, adds the food to the basket and finishes. start launches the screen for a
 * result from a fragment.
 */
package com.norneno.presentation.feature.modifiers.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_modifiers.*

import kz.NorneNo.KaragandaRayan.R

import app.storage.SettingsPrefs
import app.ui.helpers.showDialogWithAction
import app.ui.helpers.showTextDialogFor
import app.ui.helpers.StringResources
import app.core.extensions.toDisplayText
import app.analytics.events.Analytics
import app.ui.base.BaseActivity
import app.ui.dialog.addOkButton
import app.feature.modifiers.adapter.CategoryModifiersAdapter
import app.core.ui.feature.modifiers.price.ModifierPriceCalculator

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.domain.Basket
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.offers.AuthChecker
import com.norneno.domain.offers.ModifierValidator
import com.norneno.presentation.feature.modifiers.view.ModifierView
import com.norneno.presentation.utils.animation.ModifierItemAnimator

class ModifiersActivity : BaseActivity() {

    private lateinit var food: Food

    private lateinit var modifiersAdapter: CategoryModifiersAdapter

    /**
     * Holds one list of cloned CategoryModifiers per parameter id. The display methods treat a
     * missing id as an empty list, while the add button does nothing for a missing id.
     */
    private val modifiersByParameter = mutableMapOf<Int, List<CategoryModifiers>>()

    @Inject
    lateinit var basket: Basket

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modifiers)

        // When the extra is missing, returning right after finish() skips setupViews, which would
        // otherwise read the lateinit food before it is set.
        food = intent.getParcelableExtra<Food>("EXTRA_FOOD") ?: run {
            finish()
            return
        }

        // Sets the count that is later copied into the parameter count before the food goes into
        // the basket.
        food.setModifierCount(1)

        // Work on copies so the food only changes once the choice is confirmed
        modifiersByParameter.clear()
        // A null parameters list leaves the map empty, and a parameter with null categoryModifiers
        // maps to an empty list.
        food.parameters?.forEach { parameter ->
            modifiersByParameter[parameter.parameterId] = parameter.categoryModifiers?.let { list ->
                list.map { it.clone() }.toList()
            } ?: emptyList()
        }

        // Called before the views are built, so the validator's error-shown flag is false when the
        // screen opens.
        ModifierValidator.setErrorShown(false)

        setupViews()
        updateBasketButton()
    }

    private fun setupViews() {
        modifiersToolbar.setTitle(toDisplayText(SettingsPrefs.modifiersTitle()))
        modifiersToolbar.setNavigationOnClickListener { onBackPressed() }
        // Passing updateModifiersAdapter as a reference lets the adapter ask for the chosen
        // parameter's list to be reloaded, and the lambda lets it refresh the price.
        modifiersAdapter = CategoryModifiersAdapter(
            food,
            ModifierListener(),
            { updateBasketButton() },
            ::updateModifiersAdapter
        )

        // This call has to come after modifiersAdapter is assigned, because updateModifiersAdapter
        // uses it.
        updateModifiersAdapter()

        modifierRecycler.adapter = modifiersAdapter
        modifierRecycler.layoutManager = LinearLayoutManager(this)
        modifierRecycler.smoothScrollToPosition(0)

        modifierRecycler.itemAnimator = ModifierItemAnimator()

        modifierButton.setOnClickListener {
            // While no order can be taken, a dialog is shown and nothing is validated or added.
            if (!AuthChecker.canOrderNow()) {
                showDialogWithAction()
                return@setOnClickListener
            }

            // If the chosen parameter id has no entry in the map, the click has no effect.
            modifiersByParameter[food.chosenParameterId]?.let { categoryModifiers ->
                val errorMessage = ModifierValidator.validateModifiers(categoryModifiers)

                if (errorMessage != null) {
                    showTextDialogFor(errorMessage) { dialog ->
                        dialog.addOkButton {}
                    }
                    return@setOnClickListener
                }

                // The copies replace the food's modifiers only after validation passes. The food
                // is then added to the basket and the screen finishes.
                food.chosenParameter.categoryModifiers = categoryModifiers
                food.setParameterCount(food.modifierCount)
                basket.addFood(food, true)
                finishOk()
            }
        }

    }

    /**
     * The price comes from the food plus the current copies for the chosen parameter, or from an
     * empty list when there are none.
     */
    private fun updateBasketButton() {
        val modifiers = modifiersByParameter[food.chosenParameterId] ?: emptyList()

        modifierButton.bind(
            StringResources.getString(R.string.modifier_add_item),
            ModifierPriceCalculator.calculate(food, modifiers)
        )

    }

    private fun updateModifiersAdapter() {
        val modifiers = modifiersByParameter[food.chosenParameterId] ?: emptyList()
        modifiersAdapter.updateModifiers(modifiers)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateModifiersAdapter()
    }

    private inner class ModifierListener : ModifierView.ModifierChangeListener {

        override fun onModifierChosen(
            categoryModifiers: CategoryModifiers,
            modifier: Modifier,
            callback: () -> Unit
        ) {
            // A non-null error is shown in a dialog, and only a successful selection is tracked.
            // The price is refreshed in both cases.
            val error = ModifierValidator.selectModifier(categoryModifiers, modifier, callback)

            if (error != null) {
                showTextDialogFor(error) { dialog ->
                    dialog.addOkButton {}
                }
            } else {
                Analytics.trackModifierAdded()
            }
            updateBasketButton()
        }

        override fun onModifierCountChanged(modifier: Modifier, callback: () -> Unit) {
            // A modifier whose count is already 0 is neither tracked nor deselected, so only the
            // price is refreshed.
            if (modifier.count != 0) {
                Analytics.trackModifierRemoved()
                ModifierValidator.deselectModifier(modifier, callback)
            }
            updateBasketButton()
        }

    }

    override fun initComponent(component: AppComponent) {
        component.inject(this)
    }

    companion object {

        /**
         * The extra key must match the one onCreate reads, otherwise the new screen finishes
         * immediately.
         */
        fun start(fragment: Fragment, food: Food, requestCode: Int) {
            val intent = Intent(fragment.activity, ModifiersActivity::class.java)
            intent.putExtra("EXTRA_FOOD", food)
            fragment.startActivityForResult(intent, requestCode)
        }

    }

}

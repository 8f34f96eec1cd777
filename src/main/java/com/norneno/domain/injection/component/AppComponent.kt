/*
 * Declares the Dagger singleton component that joins AppModule and LocationModule into one object
 * graph. Its only methods are members-injection entry points: each takes an already created
 * activity, fragment, view, App or ErrorHandler and fills its injectable fields from the shared
 * graph. Because the component is singleton-scoped, every target injected through the same
 * component instance receives the same scoped objects, such as the one Basket and RequestExecutor.
 * A target's injected fields are only set once inject has been called on it, so that call has to
 * run before the fields are read.
 */
package com.norneno.domain.injection.component

import com.norneno.domain.App
import com.norneno.domain.error.ErrorHandler
import com.norneno.domain.injection.module.AppModule
import com.norneno.domain.injection.module.LocationModule
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.locations.view.LocationView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.personalinfo.activity.PickupAddressActivity
import com.norneno.presentation.feature.vacancies.activity.NewCandidateActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import app.feature.about.AboutFragment
import app.basket.BasketFragment
import app.developer.settings.DeveloperSettingsFragment
import app.menu.fragment.MenuFragment
import app.sales.fragment.SalesFragment
import app.settings.theme.SettingsThemeFragment
import dagger.Component
import javax.inject.Singleton

/**
 * Matches the scope of the modules' providers; a second component instance would build a second
 * copy of every singleton.
 */
@Singleton
@Component(modules = [(AppModule::class), (LocationModule::class)])
interface AppComponent {
    /**
     * Dagger picks among these overloads by the argument's static type, so passing a subclass
     * typed as its parent injects only the parent's members.
     */
    fun inject(activity: MainActivity)

    fun inject(it: App)
    fun inject(it: ErrorHandler)

    fun inject(it: NewCandidateActivity)
    fun inject(it: PersonalInfoActivity)

    fun inject(it: WebPaymentActivity)
    fun inject(it: SalesFragment)

    fun inject(it: MenuFragment)
    fun inject(it: BasketFragment)
    fun inject(it: SettingsThemeFragment)
    fun inject(it: PickupAddressActivity)
    fun inject(it: BonusesActivity)
    fun inject(it: LocationView)

    fun inject(it: LocationListActivity)
    fun inject(it: LocationActivity)

    fun inject(it: ModifiersActivity)
    fun inject(it: HistoryOrderDetailsActivity)
    fun inject(it: DeveloperSettingsFragment)

    fun inject(it: AboutFragment)
}

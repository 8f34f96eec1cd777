package com.norneno.domain.injection.component

import com.norneno.domain.App
import com.norneno.domain.error.ErrorHandler
import com.norneno.domain.injection.module.AppModule
import com.norneno.presentation.feature.address.activity.AddressDetailsActivity
import com.norneno.presentation.feature.address.activity.AddressListActivity
import com.norneno.presentation.feature.auth.activity.AuthCodeActivity
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import com.norneno.presentation.feature.history.location.HistoryLocationPresenter
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.locations.view.LocationView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.personalinfo.activity.PickupAddressActivity
import com.norneno.presentation.feature.personalinfo.view.PersonalInfoView2
import com.norneno.presentation.feature.vacancies.activity.NewCandidateActivity
import com.norneno.presentation.feature.vacancies.activity.VacancyDetailsActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import app.feature.about.AboutFragment
import app.basket.BasketFragment
import app.core.ui.feature.order.OrderComponent
import app.developer.settings.DeveloperSettingsFragment
import app.core.ui.feature.checkout.fragment.CheckoutComponent
import app.core.ui.feature.payment.view.PaymentComponent
import app.core.ui.feature.payment.view.PaymentView
import app.core.ui.feature.address.fragment.AddressComponent
import app.menu.fragment.MenuFragment
import app.core.ui.feature.bonus.fragment.BonusComponent
import app.sales.fragment.SalesFragment
import app.settings.theme.SettingsThemeFragment
import app.core.ui.feature.location.fragment.LocationComponent
import app.core.ui.feature.auth.fragment.AuthComponent
import dagger.Component
import javax.inject.Singleton

/**
 * Singleton providers live once per AppComponent instance, so the whole graph should be built from
 * one shared instance.
 */
@Singleton
@Component(modules = [(AppModule::class)])
interface AppComponent {
    fun inject(activity: MainActivity)

    /**
     * The App gets its fields from the same graph it holds, so its singletons are the ones every
     * screen sees.
     */
    fun inject(it: App)
    fun inject(it: AuthCodeActivity)
    fun inject(it: ErrorHandler)

    fun inject(it: NewCandidateActivity)
    fun inject(it: PersonalInfoActivity)
    fun inject(it: LoginActivity)

    /**
     * These component types are injected like activities. They share the app-wide singletons, not
     * a copy per screen.
     */
    fun inject(it: AuthComponent)
    fun inject(it: LocationComponent)
    fun inject(it: AddressComponent)
    fun inject(it: OrderComponent)
    fun inject(it: CheckoutComponent)
    fun inject(it: BonusComponent)
    fun inject(it: WebPaymentActivity)
    fun inject(it: SalesFragment)

    fun inject(it: MenuFragment)
    fun inject(it: BasketFragment)
    fun inject(it: SettingsThemeFragment)
    fun inject(it: PickupAddressActivity)
    /**
     * Views are injected from here as well, so they must be given this component after it has been
     * built.
     */
    fun inject(it: PersonalInfoView2)
    fun inject(it: VacancyDetailsActivity)
    fun inject(it: BonusesActivity)
    fun inject(it: PaymentComponent)
    fun inject(it: PaymentView)
    fun inject(it: AddressListActivity)
    fun inject(it: AddressDetailsActivity)
    fun inject(it: LocationView)

    fun inject(it: HistoryLocationPresenter)

    fun inject(it: LocationListActivity)
    fun inject(it: LocationActivity)

    fun inject(it: ModifiersActivity)
    fun inject(it: HistoryOrderDetailsActivity)
    fun inject(it: DeveloperSettingsFragment)

    fun inject(it: AboutFragment)

    /**
     * An app widget can run without any activity, so it relies on this component existing once the
     * App is up.
     */
    fun inject(it: TimeOrderAppWidget)
}

/*
 * Runs the bonuses screen. onCreate finds the BonusViewImpl in the layout and gives it two
 * callbacks, one for loading bonus pages and one for loading bonus details. Each callback builds a
 * BonusesRequest and a DataRequestImpl that routes the result back into the view, then hands both
 * to norneNoController. Errors on page loads go through showError. Details loads set no error
 * handler of their own. onStart asks the view for another page load whenever the view reports that
 * it is refreshing.
 */
package com.norneno.presentation.feature.bonus.activity

import android.os.Bundle
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.request.DataRequestImpl
import com.norneno.domain.request.BonusesRequest
import com.norneno.presentation.feature.bonus.view.BonusView
import com.norneno.presentation.feature.bonus.view.BonusViewImpl
import app.network.responses.BonusesResponse
import app.ui.base.BaseActivity
import app.ui.helpers.showDialogFor
import kz.NorneNo.KaragandaRayan.R

class BonusesActivity : BaseActivity() {

    private var view: BonusView? = null

    override fun initComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonuses)

        // If the id is not in the layout, view stays null and no callbacks are registered. Every
        // later call on view is null-safe, so the screen then stays inert.
        view = findViewById<BonusViewImpl>(R.id.bonusesActivityView)?.also {
            it.setOnLoadBonuses(this::loadBonuses)
            it.setOnLoadDetails(this::loadBonusDetails)
        }
    }

    override fun onStart() {
        super.onStart()
        // Comparing with true covers a null view, where isRefreshing() yields null rather than
        // false.
        if (view?.isRefreshing() == true) {
            view?.loadBonuses(true)
        }
    }

    private fun loadBonuses(page: Int, showLoading: Boolean, refresh: Boolean, isLoadMoreTransaction: Boolean) {
        val param = BonusesRequest(page, null)
        val callback = DataRequestImpl<BonusesResponse>(this)
        if (showLoading) callback.onLoad(view)
        callback.setLoadMore(isLoadMoreTransaction)
        callback.setShowErrors(true)
        callback.onError { showError(it) }
        callback.onSuccess { view?.showBonuses(it) }
        norneNoController.execute(param, callback, refresh)
    }

    private fun loadBonusDetails(type: Int, number: String?) {
        // The detail type goes in the slot that page loads use for the page number, and the bonus
        // number takes the second slot.
        val param = BonusesRequest(type, number)
        val callback = DataRequestImpl<BonusesResponse>(this)
        callback.setShowErrors(true)
        callback.onSuccess { view?.showBonusDetails(it) }
        // Unlike loadBonuses, no onError handler and no refresh flag are passed here.
        norneNoController.execute(param, callback)
    }

    private fun showError(e: Throwable) {
        // Only a no-internet failure raises a dialog. Every error still reaches view.showError().
        if (e is NoInternetException) {
            showDialogFor(R.string.error_loading_bonuses, builder = ErrorDisplayHandler)
        }
        view?.showError()
    }
}

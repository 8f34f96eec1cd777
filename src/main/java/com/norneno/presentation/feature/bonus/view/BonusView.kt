package com.norneno.presentation.feature.bonus.view

import app.network.responses.BonusesResponse
import com.norneno.presentation.base.view.ProgressView

/**
 * The bonuses screen: balance and the movements of the bonus account, loaded page by page.
 */
interface BonusView : ProgressView {
    fun isRefreshing(): Boolean
    /**
     * Both a pull-to-refresh and a first load or retry start again from the first page.
     */
    fun loadBonuses(refresh: Boolean)
    fun showBonuses(response: BonusesResponse)
    /**
     * Only the first movement of the answer is shown.
     */
    fun showBonusDetails(response: BonusesResponse)
    fun showError()
}

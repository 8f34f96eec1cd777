package com.norneno.domain.requests

import app.client.data.model.menu.MenuModel
import app.storage.AppSession
import com.norneno.domain.api.ApiClientImpl
import com.norneno.domain.request.ApiRequest
import com.norneno.domain.request.RequestContext

/**
 * The menu of the chosen district (`firm/branch/`): categories, foods, offers and labels. The
 * answer is kept per district.
 */
class LoadMenuRequest : ApiRequest<MenuModel>() {

    /**
     * Same prefix as the deductions, so both are dropped together.
     */
    override val cacheKey: String
        get() = "${ApiClientImpl.DISTRICT_CACHE_PREFIX}menu_${AppSession.districtId}"

    override val resultClass: Class<MenuModel> get() = MenuModel::class.java

    /**
     * Converted before keeping, so the kept JSON is a MenuModel and reads back with resultClass.
     */
    override fun run(context: RequestContext): MenuModel =
        context.call(context.api.getBranches(context.timestamp, AppSession.districtId)).toMenuModel()
}

package com.norneno.presentation.base.view.expandable.callback

/**
 * Told by an expandable list when it enters selection mode (a branch was opened) and when it
 * leaves it (everything collapsed again).
 */
interface AdapterCallback {

    fun onShow()

    fun onHide()
}

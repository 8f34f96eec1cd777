package com.norneno.presentation.base.view.inputView

/**
 * Told which entry of a spinner field was chosen.
 */
interface SpinnerListener {

    fun onItemSelected(title: String?, position: Int)
}

package com.norneno.presentation.base.view

/**
 * Something that shows a loading state while a request runs: requests call showProgress when they
 * start and hideProgress when they end.
 */
interface ProgressView {

    fun showProgress()

    /**
     * ProgressLoaderView takes itself out of the layout here.
     */
    fun hideProgress()
}

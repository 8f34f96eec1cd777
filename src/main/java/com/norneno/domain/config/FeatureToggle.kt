package com.norneno.domain.config

/**
 * One switch for the features rolled out step by step: the multi-column menu grid and the selfie
 * option of the vacancy form. It is off in this build, and nothing in the app turns it on, so the
 * menu keeps one column and the vacancy form offers the gallery only.
 */
object FeatureToggle {

    /**
     * A compile-time constant and the only switch: changing it turns on both features together.
     */
    private const val ENABLED = false

    fun isEnabled(): Boolean = ENABLED
}

package com.norneno.domain.offers

/**
 * Action that does nothing.
 */
object EmptyAction : Function0<Unit> {
    /**
     * A placeholder for an optional action.
     */
    override fun invoke() = Unit
}

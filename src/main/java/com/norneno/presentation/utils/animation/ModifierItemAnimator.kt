package com.norneno.presentation.utils.animation

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item animator for lists whose rows are rebound on every update (modifiers, basket): rows still
 * slide in, out and into place, but a changed row is redrawn in place instead of cross-fading,
 * which would make it flicker on each rebind.
 */
class ModifierItemAnimator : DefaultItemAnimator() {

    init {
        // With change animations on, a rebound row would cross-fade between an old and a new
        // holder on every update.
        supportsChangeAnimations = false
        addDuration = DURATION
        removeDuration = DURATION
        moveDuration = DURATION
    }

    private companion object {
        /**
         * In milliseconds, shared by add, remove and move.
         */
        const val DURATION = 150L
    }
}

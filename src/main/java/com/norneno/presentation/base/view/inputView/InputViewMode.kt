package com.norneno.presentation.base.view.inputView

/**
 * How a form field takes its value: typed in (EDIT), picked elsewhere after a tap (CLICK), or
 * chosen from a drop-down list (SPINNER).
 */
enum class InputViewMode {
    EDIT,
    CLICK,
    SPINNER
}

package com.norneno.data.dto

/**
 * One button of a dialog: its title, an optional tag that identifies the button view, the action
 * run on click, and whether the click also dismisses the dialog.
 */
data class DialogModel(
    val title: String,
    val tag: String?,
    val clickListener: (() -> Unit)?,
    val dismissDialog: Boolean
)

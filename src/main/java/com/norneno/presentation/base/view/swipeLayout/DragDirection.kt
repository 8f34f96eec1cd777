package com.norneno.presentation.base.view.swipeLayout

/**
 * The axis along which SwipeBackLayout's content can be dragged away.
 */
enum class DragDirection {
    /**
     * Along either axis the child can be dragged both ways, up to one full size of the layout.
     */
    VERTICAL,
    HORIZONTAL
}

package com.briretec.moduleks.widget

import android.view.View

/**
 * Told of a field being dragged over an area of DragDropStaggeredGrid and of the drag's end.
 */
interface Draggable {
    fun dragging(localStateView: View, view: View?)
    fun dragEnded(localStateView: View, view: View?)
}

/*
 * Lays out fields and rows side by side above a columns strip and moves field views between these
 * three areas by drag and drop. setViews prepares views and lets HelperDragDrop place them. Each
 * area's listener reports hovering and the drag's end to the optional Draggable and, on a drop,
 * moves the view carried as local state into that area.
 */
package com.briretec.moduleks.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Three areas that views are long-pressed and dragged between: the fields (left), the rows (right)
 * and the columns (bottom).
 */
class DragDropStaggeredGrid(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val leftLayout = LinearLayout(context).apply { orientation = VERTICAL }
    val rightLayout = LinearLayout(context).apply { orientation = VERTICAL }
    val bottomLayout = LinearLayout(context).apply { orientation = HORIZONTAL }
    private var callback: Draggable? = null

    init {
        orientation = VERTICAL
        val top = LinearLayout(context)
        top.addView(area("Field", leftLayout), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        top.addView(area("Baris", rightLayout), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        // The top row takes all the height the columns strip leaves, split evenly between fields
        // and rows.
        addView(top, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(area("Kolom", bottomLayout), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        for (layout in listOf(leftLayout, rightLayout, bottomLayout)) {
            // A minimum height keeps an empty area big enough to drop onto.
            layout.minimumHeight = 120
            layout.setOnDragListener { target, event -> onDrag(target as LinearLayout, event) }
        }
    }

    private fun area(title: String, layout: LinearLayout): View {
        val box = LinearLayout(context)
        box.orientation = VERTICAL
        box.setPadding(8, 8, 8, 8)
        box.addView(TextView(context).apply { text = title; setTextColor(Color.DKGRAY) })
        box.addView(ScrollView(context).apply { isFillViewport = true; addView(layout) },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return box
    }

    fun setCallback(callback: Draggable) {
        this.callback = callback
    }

    fun setViews(views: List<View>, margin: Int) {
        views.forEachIndexed { i, view ->
            view.setPadding(margin, margin, margin, margin)
            view.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .apply { setMargins(margin, margin, margin, margin) }
            view.setOnLongClickListener(HelperDragDrop.Companion.LongPressListener(view))
            HelperDragDrop.addToMainLayout(i, view, leftLayout, rightLayout)
        }
    }

    private fun onDrag(target: LinearLayout, event: DragEvent): Boolean {
        // Returning false for a drag without a view as local state makes the area ignore the rest
        // of that drag.
        val view = event.localState as? View ?: return false
        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION -> callback?.dragging(view, target)
            // The view is detached before adding because a view with a parent cannot be added
            // elsewhere; dropping it on its own area leaves it in place.
            DragEvent.ACTION_DROP -> if (view.parent != target) {
                (view.parent as? ViewGroup)?.removeView(view)
                target.addView(view)
            }
            // Every area gets this event, so visibility and placement are checked once per area,
            // but dragEnded fires only from the area holding the view.
            DragEvent.ACTION_DRAG_ENDED -> {
                view.visibility = View.VISIBLE
                // Puts a view that ended up in no area back among the fields.
                HelperDragDrop.belongsRightLayout(view, leftLayout, rightLayout, bottomLayout)
                if (view.parent == target) callback?.dragEnded(view, target)
            }
        }
        return true
    }
}

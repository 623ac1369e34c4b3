/*
 * Supports dragging views among a left, right and bottom LinearLayout: a long press starts a drag
 * carrying the view and hides it, belongsRightLayout sorts a view by its parent, and
 * addToMainLayout inserts it into the left layout.
 */
package com.briretec.moduleks.widget

import android.content.ClipData
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class HelperDragDrop {

    companion object{

        fun addToMainLayout(
            index : Int,
            view : View,
            leftLayout : LinearLayout,
            rightLayout : LinearLayout){

            // An index of -1 appends, and an index beyond the child count throws.
            leftLayout.addView(view,index)

        }

        fun belongsRightLayout(
            view : View,
            leftLayout : LinearLayout,
            rightLayout : LinearLayout,
            bottomLayout : LinearLayout) : Boolean{

            // Bottom counts the same as right, so only a left parent or an unlisted parent gives
            // false.
            if(view.parent==leftLayout){
                return false
            }else if(view.parent==rightLayout){
                return true

            }else if(view.parent==bottomLayout){
                return true

            }

            // A view in none of the layouts leaves its parent and goes back to the left one
            (view.parent as? ViewGroup)?.removeView(view)
            leftLayout.addView(view)

            return false
        }

        class LongPressListener(val view : View) : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {

                val clipData = ClipData.newPlainText("", "")
                val shadow = View.DragShadowBuilder(view)
                // The view is passed as local state so that a drop handler can read it back from
                // DragEvent.getLocalState().
                view.startDrag(clipData, shadow, view, 0)
                view.visibility = View.INVISIBLE

                // Returning true consumes the long click.
                return true
            }

        }

    }

}

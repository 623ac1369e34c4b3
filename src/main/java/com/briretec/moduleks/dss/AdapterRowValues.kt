/*
 * Shows rowValueDss entries as checkbox rows labelled with name and count, reusing recycled rows
 * through a ViewHolder stored as the row's tag. Checking a box writes isSelected back to the list
 * item and adds its name to selectedCategories, so the item flags and that list together carry the
 * user's choices.
 */
package com.briretec.moduleks.dss

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.briretec.moduleks.R
import com.briretec.moduleks.model.rowValueDss

class AdapterRowValues(context: Context?, resource: Int, val list : List<rowValueDss>) :
    ArrayAdapter<rowValueDss>(context!!, resource, list) {

    /**
     * Names are added once when checked; unchecking clears only the item's isSelected, leaving its
     * name here.
     */
    var selectedCategories = ArrayList<String>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var cv = convertView
        val holder: ViewHolder
        if (cv == null) {
            cv =
                LayoutInflater.from(context).inflate(R.layout.row_filter_dss, null)
            holder = ViewHolder()
            holder.valueName = cv.findViewById(R.id.row_value_textview)
            holder.valueCheckBox = cv.findViewById(R.id.row_value_checkbox)
            //set checkbox listener
            holder.valueCheckBox!!.setOnCheckedChangeListener { buttonView, isChecked ->
                val taggedPosition = buttonView.tag as Int
                list[taggedPosition].isSelected = buttonView.isChecked
                if (buttonView.isChecked && !selectedCategories.contains(list[taggedPosition].name.toString())) {
                    selectedCategories.add(list[taggedPosition].name.toString())
                }
            }
            cv.setTag(holder)
            cv.setTag(R.id.row_value_textview, holder.valueName)
            cv.setTag(R.id.row_value_checkbox, holder.valueCheckBox)
        } else {
            holder = cv.tag as ViewHolder
        }
        // The tag is set before isChecked so that, when restoring the state fires the listener, it
        // updates the item for this position.
        holder.valueCheckBox!!.tag = position
        // For example, name "A" with count 3 shows as "A (3)".
        holder.valueName!!.text = list[position].name + " (" + list[position].count + ")"
        holder.valueCheckBox!!.isChecked = list[position].isSelected
        return cv!!
    }

    class ViewHolder {
        var valueName: TextView? = null
        var valueCheckBox: CheckBox? = null
    }

}

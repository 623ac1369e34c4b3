/*
 * Shows a string-keyed map as rows of upper-cased key and value, inflating a new row on each
 * getView call. The entry at position 0 is left blank, and rows with a positive value are styled
 * as links that pass their upper-cased key to onItemClick.
 */
package com.briretec.moduleks.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.briretec.moduleks.R

import java.util.Locale

class statistikAdapterDetail(private val context: Context, private val dataList: Map<String,Any>) : BaseAdapter() {
    private val inflater: LayoutInflater
    /**
     * Positions index into this key set with elementAt, so row order is whatever order the map
     * iterates in.
     */
    val keys = dataList.keys

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    var onItemClick: ((String) -> Unit)? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View = inflater.inflate(R.layout.list_mis_item_detail, parent, false)

       // Position 0 still counts in getCount but gets its text views hidden, so the first map
       // entry is never displayed.
       if (position>0) {
           // A whole-number double prints without its trailing ".0", e.g. 12.0 becomes "12", while
           // 12.5 stays "12.5".
           view.findViewById<TextView>(R.id.jumlah).text = dataList[keys.elementAt(position)].toString().removeSuffix(".0");

           var text = view.findViewById<TextView>(R.id.nama)
           text.text = keys.elementAt(position).uppercase(Locale.getDefault())

           // The value's string must parse as a double; only a value above 0 gets the link styling
           // and a click listener, so rows at 0 stay inert.
           if (dataList[keys.elementAt(position)].toString().toDouble()>0) {
               text.paintFlags = Paint.UNDERLINE_TEXT_FLAG;
               text.setTextColor(Color.parseColor("#3E67D6"));
               view.setOnClickListener {
                   onItemClick?.invoke(keys.elementAt(position).uppercase(Locale.getDefault()))
               }
           }


           view.setTag(position)
       }else{
           view.findViewById<TextView>(R.id.nama).visibility = View.GONE;
           view.findViewById<TextView>(R.id.jumlah).visibility = View.GONE;
       }

        return view
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return dataList.size
    }
}

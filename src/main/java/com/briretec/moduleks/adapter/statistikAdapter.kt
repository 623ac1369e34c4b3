/*
 * Feeds a list view with one row per map, showing its "nama" and "jumlah" entries. dataList is the
 * caller's own list and is cleared and refilled in place by filter. fullDataList keeps the rows to
 * filter from. A row click hands the map now at that position to onItemClick.
 */
package com.briretec.moduleks.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.briretec.moduleks.R
import java.util.Locale

class statistikAdapter (private val context: Context, private val dataList: ArrayList<HashMap<String, String>>) : BaseAdapter(){
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var onItemClick: ((HashMap<String, String>) -> Unit)? = null
    /**
     * Shallow copy taken once at construction, so rows added later to the caller's list are lost
     * on the next filter unless this is replaced.
     */
    var fullDataList: ArrayList<HashMap<String, String>> = ArrayList(this.dataList)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val map = dataList[position]
        // Inflates a fresh row on every call and ignores convertView.
        val v = inflater.inflate(R.layout.list_statistik,parent, false)
        v.findViewById<TextView>(R.id.name).text = map["nama"]
        v.findViewById<TextView>(R.id.jumlah).text = map["jumlah"]
        v.tag = position
        v.setOnClickListener {
            onItemClick?.invoke(dataList[position])
        }
        return v
    }

    fun filter(text: String?) {
        // A null argument throws here. Matching is a case-insensitive substring test on "nama", so
        // "ban" keeps "Bandung" but not "Jakarta". An empty string restores every row.
        val text = text!!.lowercase(Locale.getDefault())
        dataList.clear()
        if (text.length > 0) {
            val count = fullDataList.size
            for (i in 0 until count) {
                if (fullDataList[i]["nama"]!!.lowercase(Locale.getDefault())
                                .contains(text)
                ) {
                    dataList.add(fullDataList[i])
                }
            }
        } else {
            val count = fullDataList.size
            for (i in 0 until count) {
                dataList.add(fullDataList[i])
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the position itself, not the row map.
     */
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

/*
 * Lists Pegawai records as numbered rows of NIP, full name and position, drawn from filteredList
 * rather than dataList. filter rebuilds filteredList in place from dataList and calls
 * notifyDataSetChanged, so getCount and getView then follow the narrowed list, and a row click
 * hands the Pegawai at that row to onItemClick.
 */
package com.briretec.moduleks.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.briretec.moduleks.R
import com.briretec.moduleks.model.Pegawai

import java.util.Locale

class statistikAdapterPegawai(private val context: Context, private val dataList: List<Pegawai>) : BaseAdapter() {

    private val inflater: LayoutInflater
    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * The rows shown: a working copy. dataList stays the full source that filter rebuilds from.
     */
    var filteredList: ArrayList<Pegawai> = ArrayList<Pegawai>().apply { addAll(dataList) }

    var onItemClick: ((Pegawai) -> Unit)? = null
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View = inflater.inflate(R.layout.list_mis_item_pegawai, parent, false)
        // Numbers are 1-based and count within the current filtered list, so after filtering the
        // first match shows 1.
        view.findViewById<TextView>(R.id.no).text = (position+1).toString()
        view.findViewById<TextView>(R.id.nip).text = filteredList[position].nIP
        view.findViewById<TextView>(R.id.nama).text = filteredList[position].namaLengkap
        view.findViewById<TextView>(R.id.jabatan).text = filteredList[position].jabatan
        view.tag = position

        // The click reads whatever sits at this position in filteredList when it fires.
        view.setOnClickListener {
            onItemClick?.invoke(filteredList[position])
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
        return filteredList.size
    }

    fun filter(text: String?) {
        // text must be non-null, as must each namaLengkap; both are lowercased with the default
        // locale, making the match a case-insensitive substring test, e.g. "ani" keeps "Maryani".
        val text = text!!.lowercase(Locale.getDefault())
        val list = ArrayList<Pegawai>()
        if (text.isNotEmpty()) {
            for (i in dataList.indices) {
                if (dataList[i].namaLengkap!!.lowercase(Locale.getDefault()).contains(text)) {
                    list.add(dataList[i])
                }
            }
        } else {
            // An empty query restores every record in dataList order.
            list.addAll(dataList)
        }
        // filteredList is cleared and refilled rather than replaced, keeping the same list object
        // that getView and the click handlers read.
        filteredList.clear()
        filteredList.addAll(list)
        notifyDataSetChanged()
    }

}

/*
 * Turns history entries into list rows, writing a request's amount, status and date into three
 * text views of the given layout.
 */
package com.mivelin.pixatoon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.model.HistoryResponce
import com.photoseff.effects.R

/**
 * Each entry holds the whole recharge history; row i shows request i.
 */
class HistoryAdapter(context: Context, private val resource: Int, list: ArrayList<HistoryResponce>) :
    ArrayAdapter<HistoryResponce>(context, resource, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        // Needs no !! on the list, which HistoryResponce starts as an empty list; row i still
        // reads request i of entry i, so that entry needs at least i+1 requests.
        val item = getItem(position)!!.wdAppealLists[position]
        view.findViewById<TextView>(R.id.txt_amount).text = item.amount
        view.findViewById<TextView>(R.id.txt_status).text = item.status
        view.findViewById<TextView>(R.id.txt_date).text = item.date
        return view
    }
}

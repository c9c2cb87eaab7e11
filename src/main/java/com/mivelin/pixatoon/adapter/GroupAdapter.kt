/*
 * Turns team entries into list rows, writing a member's name and mobile into two text views of the
 * given row layout.
 */
package com.mivelin.pixatoon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.model.GroupResponce
import com.photoseff.effects.R

/**
 * Each entry holds the whole team list; row i shows member i.
 */
class GroupAdapter(context: Context, private val resource: Int, list: ArrayList<GroupResponce>) :
    ArrayAdapter<GroupResponce>(context, resource, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        // Row i reads entry i and then member i of that entry's childs, so entry i must hold at
        // least i+1 members; a null entry or null childs throws.
        val item = getItem(position)!!.childs!![position]
        view.findViewById<TextView>(R.id.txt_name).text = item.name
        view.findViewById<TextView>(R.id.txt_mobile).text = item.mobile
        return view
    }
}

/*
 * Turns notification entries into list rows, writing a title and a message into two text views of
 * the given layout.
 */
package com.mivelin.pixatoon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.model.NotiResponce
import com.photoseff.effects.R

/**
 * Each entry holds the whole notification list; row i shows notification i.
 */
class NotificationAdapter(context: Context, private val resource: Int, list: ArrayList<NotiResponce>) :
    ArrayAdapter<NotiResponce>(context, resource, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows are reused as they come in; both texts are rewritten each time.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        // Row i reads notification i of entry i; HomeTest compares each row's two texts with the
        // test server's notifications in order.
        val item = getItem(position)!!.notificationlists!![position]
        view.findViewById<TextView>(R.id.txt_title).text = item.title
        view.findViewById<TextView>(R.id.txt_message).text = item.message
        return view
    }
}

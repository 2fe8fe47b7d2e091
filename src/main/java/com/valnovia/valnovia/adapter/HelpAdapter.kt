/*
 * Shows HelpItem entries in a ListView, each row giving a help name and a description. The text
 * colour is chosen from the dark-mode preference on every bind. Rows are recycled through the view
 * tag, which holds a HelpViewHolder.
 */
package com.valnovia.valnovia.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.model.HelpItem

class HelpAdapter(
    private val context: Context,
    private val items: ArrayList<HelpItem>
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val prefs = AppPreferences(context)

        val view: View
        val holder: HelpViewHolder

        // A new row is inflated only when there is nothing to recycle. A recycled view already
        // carries its holder in its tag, so the cast assumes that every view passed back was
        // created by this adapter.
        if (convertView == null) {
            val rowView = inflater.inflate(R.layout.item_layaut_ayuda, parent, false)
            holder = HelpViewHolder(rowView)
            rowView.tag = holder
            view = rowView
        } else {
            view = convertView
            holder = view.tag as HelpViewHolder
        }

        holder.title.text = items[position].nombreAyuda
        holder.description.text = items[position].descripcion

        // Both branches set the colours because a recycled row keeps whatever colour it was given
        // before.
        if (prefs.isDarkMode) {
            holder.title.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.description.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            holder.title.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.description.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }

        return view
    }
}

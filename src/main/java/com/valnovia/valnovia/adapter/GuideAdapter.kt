/*
 * Binds each guide row from the ScheduleItem at its position. The time range is built from the
 * item's start and end through AppUtils.ConvertirHora, and the title is shown beside it. Both
 * texts are colored by the stored dark-mode choice.
 */
package com.valnovia.valnovia.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.model.ScheduleItem

/** Guide rows of a channel: hours and title of each entry. */
class GuideAdapter(
    private val context: Context,
    private val items: ArrayList<ScheduleItem>
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: inflater.inflate(R.layout.item_layaut_guia, parent, false)
        val hour = row.findViewById<TextView>(R.id.txtHora)
        val title = row.findViewById<TextView>(R.id.txtTitulo)
        // Start and end are converted separately and joined with a spaced hyphen.
        hour.text = AppUtils.ConvertirHora(items[position].fechaInicio) + " - " + AppUtils.ConvertirHora(items[position].fechaFin)
        title.text = items[position].tituloProgramacion
        // Both texts get the same color, set on every call, so a recycled row never keeps the
        // other mode's color.
        val color = if (AppPreferences(context).isDarkMode) R.color.blanco else R.color.fondonegro
        hour.setTextColor(Color.parseColor(context.getString(color)))
        title.setTextColor(Color.parseColor(context.getString(color)))
        return row
    }
}

/*
 * Binds each grid cell from the Channel at its position: the title text, a Picasso-loaded logo,
 * and background and text colors that follow the stored dark-mode choice. Recycled cells come back
 * through convertView, so every call sets all of these again rather than only what changed.
 */
package com.valnovia.valnovia.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.papax.papax.R
import com.squareup.picasso.Picasso
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.model.Channel

/**
 * The grid view of MainActivity's channels: logo and name per cell. Taps are handled by the
 * grid's own item listener. isFavorites is kept for the callers; a cell looks the same either way.
 */
class ChannelGridAdapter(
    private val context: Context,
    private val channels: ArrayList<Channel>,
    private val isFavorites: Boolean
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = channels.size

    override fun getItem(position: Int): Any = channels[position]

    /**
     * Ids are positions, so they shift whenever the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val cell = convertView ?: inflater.inflate(R.layout.item_layaut_grid, parent, false)
        val title = cell.findViewById<TextView>(R.id.txtTitulo)
        title.text = channels[position].titulo
        val logo = channels[position].logo
        // An empty logo becomes a null path, which Picasso answers with the placeholder; any image
        // is cropped to 200 by 200.
        Picasso.get().load(if (logo == "") null else logo).resize(200, 200).centerCrop()
            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
            .into(cell.findViewById<ImageView>(R.id.imgLogo))
        // The preference is read again for each cell, so a change shows on the next redraw.
        if (AppPreferences(context).isDarkMode) {
            cell.findViewById<View>(R.id.lytFondoCanal).setBackgroundResource(R.drawable.bordercanaldark)
            // The color resource is read as text and parsed; the lint suppression above covers
            // reading a color id this way.
            title.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            cell.findViewById<View>(R.id.lytFondoCanal).setBackgroundResource(R.drawable.bordercanal)
            title.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }
        return cell
    }
}
